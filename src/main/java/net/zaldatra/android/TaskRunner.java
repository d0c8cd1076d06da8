package net.zaldatra.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The single background worker that creates adapters. A task can wait in {@link #await(long)} until
 * an adapter's load result calls {@link #signal()}.
 */
final class TaskRunner {

  private static TaskRunner sInstance;

  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "Zaldatra-worker");
    }
  });
  private final Semaphore mDone = new Semaphore(0);

  /**
   * @return The worker, created on first use and after a shutdown.
   */
  static synchronized TaskRunner getInstance() {
    if (sInstance == null) {
      sInstance = new TaskRunner();
    }
    return sInstance;
  }

  /**
   * Shuts the worker down. A running task still completes.
   */
  static synchronized void shutdown() {
    if (sInstance != null) {
      sInstance.mExecutor.shutdown();
      sInstance = null;
    }
  }

  void execute(Runnable task) {
    mExecutor.execute(task);
  }

  /**
   * Waits until {@link #signal()} is called, or the timeout passes.
   */
  void await(long timeoutMillis) {
    try {
      mDone.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  void signal() {
    mDone.release();
  }
}
