package net.zaldatra.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The single background worker that creates adapters. A task can wait in {@link #a(long)} until
 * an adapter's load result calls {@link #c()}.
 */
final class b {

  private static b sInstance;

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
  static synchronized b a() {
    if (sInstance == null) {
      sInstance = new b();
    }
    return sInstance;
  }

  /**
   * Shuts the worker down. A running task still completes.
   */
  static synchronized void b() {
    if (sInstance != null) {
      sInstance.mExecutor.shutdown();
      sInstance = null;
    }
  }

  void a(Runnable task) {
    mExecutor.execute(task);
  }

  /**
   * Waits until {@link #c()} is called, or the timeout passes.
   */
  void a(long timeoutMillis) {
    try {
      mDone.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  void c() {
    mDone.release();
  }
}
