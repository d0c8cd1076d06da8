package net.zaldatra.android;

/**
 * Sends tracking requests, each on a thread of its own.
 */
final class TrackingSender {

  static void send(TrackingTask trackingTask) {
    new Thread(trackingTask, "Zaldatra-tracking").start();
  }
}
