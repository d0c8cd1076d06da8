/*
 * Exercises the SDK end to end under Robolectric against a local MediationServer. The server is
 * started on the port of the manifest's endpoint and fed units from stubs/units.json. Listener
 * calls are recorded as strings in a CopyOnWriteArrayList, so writes from any thread are seen by
 * the polling test thread. await alternates idling the main looper with short sleeps, so posted
 * callbacks and background work both advance. Server traffic is checked through server.received
 * lines, selected by a method and path prefix. After each test, every instance is released and the
 * server stopped.
 */
package net.zaldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.ixlavex.lib.IxlavexUnityPlayerActivity;
import net.zaldatra.android.adapter.MediationAdapter6000;
import net.zaldatra.server.MediationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZaldatraTest {
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Holds each instance made through init, so tearDown can release it.
   */
  private final List<Zaldatra> instances = new ArrayList<>();
  private IxlavexUnityPlayerActivity activity;
  private MediationServer server;
  private int port;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(IxlavexUnityPlayerActivity.class).setup().get();
    // The server stand-in listens where the app's manifest points the SDK.
    port = new URL(new UnitRequest(activity, "").getEndpoint()).getPort();
    // The units file path is relative to the working directory of the test run.
    server = new MediationServer(port, new File("stubs/units.json"));
  }

  @After
  public void tearDown() {
    for (Zaldatra zaldatra : instances) {
      zaldatra.release();
    }
    server.stop();
  }

  private Zaldatra init(String unitId) {
    Zaldatra zaldatra = Zaldatra.initWithId(unitId, activity);
    instances.add(zaldatra);
    zaldatra.setListener(new ZaldatraListener() {
      @Override
      public void onLoadCompleted() {
        events.add("loaded");
      }

      @Override
      public void onLoadFailed(int errCode, String message) {
        events.add("failed " + errCode + " " + message);
      }

      @Override
      public void onAdShow() {
        events.add("show");
      }

      @Override
      public void onAdFinish() {
        events.add("finish");
      }

      @Override
      public void onShowFailed() {
        events.add("show failed");
      }

      @Override
      public void onRewardVerify(String currencyName, int currencyAmount) {
        events.add("reward " + currencyAmount + " " + currencyName);
      }
    });
    return zaldatra;
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
    // 1000 rounds of a 10 ms sleep give about ten seconds, plus the idle time. The final assert
    // names what was awaited when it fails.
    for (int n = 0; n < 1000 && !condition.call(); n++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("timed out waiting for " + what, condition.call());
  }

  private void awaitEvents(final int count) throws Exception {
    // At-least rather than equal, so an extra event cannot make the wait hang.
    await(count + " events in " + events, () -> events.size() >= count);
  }

  private List<String> received(String prefix) {
    List<String> lines = new ArrayList<>();
    // Lines start with the method and path, for example "POST /ad" or "GET /tracking?unit_id=…".
    for (String line : server.received) {
      if (line.startsWith(prefix)) {
        lines.add(line);
      }
    }
    return lines;
  }

  private boolean receiverRegistered() {
    // Looks through the application's registered receivers for a ZaldatraNetworkReceiver.
    for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
        : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
      if (wrapper.getBroadcastReceiver() instanceof ZaldatraNetworkReceiver) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void initWithIdKeepsOneInstancePerUnitAndRegistersTheReceiver() {
    Zaldatra zaldatra = init("unit-two-networks");
    // The same unit ID must return the same instance, and a different ID a new one.
    assertSame(zaldatra, Zaldatra.initWithId("unit-two-networks", activity));
    assertNotSame(zaldatra, init("unit-no-adapter"));
    assertTrue(receiverRegistered());
  }

  @Test
  public void loadAdKeepsTheFirstAdapterThatLoads() throws Exception {
    Zaldatra zaldatra = init("unit-two-networks");
    zaldatra.loadAd();
    awaitEvents(1);
    assertEquals(Arrays.asList("loaded"), events);
    assertTrue(zaldatra.isReady());
    // The first POST body must carry the SDK version as a JSON string field.
    assertTrue(received("POST /ad").get(0).contains("\"sdk_version\":\"" + Zaldatra.SDK_VERSION + "\""));
  }

  @Test
  public void loadAdReportsServerErrorsNoFillAndNetworkErrors() throws Exception {
    Zaldatra unknown = init("unit-unknown");
    unknown.loadAd();
    // The second call is expected to be dropped, so only one failure and one POST follow from
    // these two calls.
    unknown.loadAd(); // dropped while the first load runs
    awaitEvents(1);
    assertEquals("failed 404 Unknown unit: unit-unknown", events.get(0));

    init("unit-no-adapter").loadAd();
    awaitEvents(2);
    assertEquals("failed 3 " + ZaldatraError.KEY_NO_FILL_ERROR.getMessage(), events.get(1));
    // Two POSTs, one per loaded unit; the dropped call sent none.
    assertEquals(2, received("POST /ad").size());

    // With the server stopped the POST fails, and the expected report is code 2.
    server.stop();
    unknown.loadAd();
    awaitEvents(3);
    assertEquals("failed 2 " + ZaldatraError.KEY_NETWORK_ERROR.getMessage(), events.get(2));
    assertEquals(3, events.size());

    // A body that is not JSON is reported once, as a network error.
    HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    notJson.createContext("/ad", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write("<html></html>".getBytes("UTF-8"));
      }
    });
    notJson.start();
    try {
      unknown.loadAd();
      awaitEvents(4);
      Thread.sleep(200);
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      notJson.stop(0);
    }
    assertEquals(Arrays.asList("failed 2 " + ZaldatraError.KEY_NETWORK_ERROR.getMessage()), events.subList(3, events.size()));
  }

  @Test
  public void showAdTracksRewardsAndReloads() throws Exception {
    Zaldatra zaldatra = init("unit-two-networks");
    zaldatra.setUserId("player 1");
    zaldatra.loadAd();
    awaitEvents(1);
    // MediationAdapter6000.last is expected to be the adapter made for this load, and the user ID
    // set before loading must reach it.
    assertEquals("player 1", MediationAdapter6000.last.mUid);

    zaldatra.showAd();
    awaitEvents(5);
    // With auto reload on, the finished show is followed by a second load, hence the second
    // "loaded" and the second POST.
    assertEquals(Arrays.asList("loaded", "show", "reward 10 coin", "finish", "loaded"), events);
    // Tracking threads can end after the listener events, so the test waits for all three.
    await("three tracking requests", () -> received("GET /tracking").size() == 3);
    // Each tracking request has a thread of its own, so they may arrive in any order.
    for (int type = 1; type <= 3; type++) {
      // Each of the types 1 to 3 must arrive, with the user ID form-encoded as "player+1" and
      // network 6000.
      String line = received("GET /tracking?unit_id=unit-two-networks&type=" + type + "&").get(0);
      assertTrue(line, line.contains("uid=player+1") && line.contains("network_id=6000"));
    }
    assertEquals(2, received("POST /ad").size());
  }

  @Test
  public void showAdFailsWithNothingLoadedAndDoesNotReloadWhenAutoReloadIsOff() throws Exception {
    Zaldatra zaldatra = init("unit-two-networks");
    zaldatra.setAutoReload(false);
    // Nothing is loaded, so "show failed" is expected at once, without waiting.
    zaldatra.showAd();
    assertEquals(Arrays.asList("show failed"), events);

    zaldatra.loadAd();
    awaitEvents(2);
    zaldatra.showAd();
    awaitEvents(5);
    await("tracking", () -> received("GET /tracking").size() == 3);
    // The extra wait gives a reload time to appear. None may happen: finish stays last, nothing is
    // ready, and there is one POST.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("finish", events.get(events.size() - 1));
    assertFalse(zaldatra.isReady());
    assertEquals(1, received("POST /ad").size());
  }

  @Test
  public void lifecycleReachesTheAdapterAndReceiverIsOffWhilePaused() throws Exception {
    Zaldatra zaldatra = init("unit-two-networks");
    zaldatra.loadAd();
    awaitEvents(1);
    zaldatra.start(activity);
    zaldatra.pause(activity);
    // Pausing unregisters the receiver, and resuming registers it again.
    assertFalse(receiverRegistered());
    zaldatra.resume(activity);
    assertTrue(receiverRegistered());
    zaldatra.stop(activity);
    zaldatra.destroy(activity);
    // Each lifecycle call must reach the loaded adapter, in call order.
    assertEquals(Arrays.asList("start", "pause", "resume", "stop", "destroy"), MediationAdapter6000.last.calls);
  }

  @Test
  public void setDebuggableTurnsDebugLinesOnAndOff() {
    Zaldatra zaldatra = init("unit-two-networks");
    // In debug mode isReady writes one debug line. With debug off, the count stays at one.
    Zaldatra.setDebuggable(true);
    zaldatra.isReady();
    assertEquals(1, ShadowLog.getLogsForTag("Zaldatra").size());
    Zaldatra.setDebuggable(false);
    zaldatra.isReady();
    assertEquals(1, ShadowLog.getLogsForTag("Zaldatra").size());
  }

  @Test
  public void releaseOfTheLastInstanceStopsWorkersAndReceiver() throws Exception {
    Zaldatra zaldatra = init("unit-two-networks");
    zaldatra.loadAd();
    awaitEvents(1);
    // Cleared, so tearDown does not release this instance a second time.
    instances.clear();
    zaldatra.release();
    assertFalse(receiverRegistered());
    // After the last release, no thread named "Zaldatra-worker" or "Zaldatra-http" may remain.
    await("workers to stop", () -> {
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        if (thread.getName().equals("Zaldatra-worker") || thread.getName().equals("Zaldatra-http")) {
          return false;
        }
      }
      return true;
    });
    // After a release, init must give a new instance that still loads, since both workers are
    // created again on first use.
    Zaldatra again = init("unit-two-networks");
    assertNotSame(zaldatra, again);
    again.loadAd();
    awaitEvents(2);
    assertEquals("loaded", events.get(1));
  }

  @Test
  public void startMediationTestShowsEachNetworkWithoutTracking() throws Exception {
    // startMediationTest starts an activity. The started intent is taken and used to build the
    // test screen.
    init("unit-test-screen").startMediationTest(activity);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    final ZaldatraTestActivity screen = Robolectric.buildActivity(ZaldatraTestActivity.class, intent).setup().get();
    // The content view holds a ScrollView, whose child is the row layout.
    final LinearLayout rows = (LinearLayout) ((ScrollView) ((android.view.ViewGroup)
        screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    // Three rows are expected: the header, network 6000, which loads, and network 7000, which has
    // no adapter.
    await("two network rows", () -> rows.getChildCount() == 3
        && ((TextView) rows.getChildAt(1)).getText().toString().endsWith("loaded"));
    TextView loaded = (TextView) rows.getChildAt(1);
    assertEquals("Network 6000: loaded", loaded.getText().toString());
    assertEquals("Network 7000: no adapter", ((TextView) rows.getChildAt(2)).getText().toString());

    // Under the test adapter, a tap is expected to take the row from show to "finished" once the
    // looper is idled.
    loaded.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Network 6000: finished", loaded.getText().toString());
    Thread.sleep(200);
    // In test mode no tracking GET may reach the server, even after a short wait.
    assertEquals(0, received("GET /tracking").size());
  }
}
