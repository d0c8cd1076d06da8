package net.zaldatra.android;

/**
 * Sends tracking requests, each on a thread of its own.
 */
final class c {

  static void a(k trackingTask) {
    new Thread(trackingTask, "Zaldatra-tracking").start();
  }
}
