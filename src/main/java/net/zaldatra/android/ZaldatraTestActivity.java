/*
 * Shows a test screen for the unit named by the "UNIT_ID" extra. It asks the mediation server for
 * the unit's settings, then creates each network's adapter in test mode and shows its load and
 * show callbacks in one text row per network. The HTTP answer arrives on the client's background
 * thread and is moved to the UI thread before any row is added. The created adapters are kept in a
 * list, so the activity's resume, pause and destroy reach each of them.
 */
package net.zaldatra.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * <strong>(For App Developer)</strong>
 * <p>Mediation test screen, opened by {@link Zaldatra#startMediationTest(Activity)}. Loads the ad
 * of each network of the unit in test mode, with no tracking, and shows one row per network. Tap a
 * loaded row to show its ad.</p>
 */
public class ZaldatraTestActivity extends Activity {

  private static final int RESPONSE_SUCCESS = 200;

  private final List<MediationAdapterBase> mAdapters = new ArrayList<>();
  private LinearLayout mRows;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An absent extra gives null, and the header row then reads "Unit null".
    final String unitId = getIntent().getStringExtra("UNIT_ID");
    mRows = new LinearLayout(this);
    mRows.setOrientation(LinearLayout.VERTICAL);
    ScrollView scrollView = new ScrollView(this);
    scrollView.addView(mRows);
    setContentView(scrollView);
    addRow("Unit " + unitId);

    // This check also refreshes the shared connectivity flag. When offline, only the error row is
    // shown and no request is sent.
    if (!ZaldatraNetworkReceiver.isConnect(this)) {
      showError(ZaldatraError.KEY_NETWORK_ERROR.getCode(), ZaldatraError.KEY_NETWORK_ERROR.getMessage());
      return;
    }
    ApiClient.getInstance().send(
      new ApiClient.Request(new UnitRequest(this, unitId), new ApiClient.Parser() {
        @Override
        public Object parse(byte[] body) {
          try {
            // A body that is not valid JSON makes this return null. showUnit then reports it in
            // the same way as a failed request.
            return new UnitInfoParser().parse(new String(body, "UTF-8"));
          } catch (UnsupportedEncodingException | JSONException e) {
            return null;
          }
        }
      }),
      new ApiClient.Callback<UnitInfo>() {
        @Override
        public void onResult(final UnitInfo response, Exception e) {
          // The callback runs on the HTTP thread, and views may only be changed on the UI thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showUnit(unitId, response);
            }
          });
        }
      }
    );
  }

  private void showUnit(String unitId, UnitInfo response) {
    // Null covers both a failed request and an unparseable body, and both show code 2 with the
    // network error message.
    if (response == null) {
      showError(ZaldatraError.KEY_NETWORK_ERROR.getCode(), ZaldatraError.KEY_NETWORK_ERROR.getMessage());
    } else if (RESPONSE_SUCCESS != response.getCode()) {
      // Any server code other than 200 is shown with the server's own message, for example "Error
      // 404: Unknown unit: x".
      showError(response.getCode(), response.getMessage());
    } else {
      for (UnitInfo.Network network : response.getNetworks()) {
        testNetwork(unitId, response, network);
      }
    }
  }

  /**
   * Loads the network's ad in test mode. Its row follows the load and, once tapped, the show.
   */
  private void testNetwork(String unitId, UnitInfo response, UnitInfo.Network network) {
    final String name = "Network " + network.getNetworkId() + ": ";
    final TextView row = addRow(name);
    // AdapterFactory gives null when no adapter class loads for this ID. Such a network only gets
    // its "no adapter" row and is not kept in mAdapters.
    final MediationAdapterBase adapter = AdapterFactory.create(network.getNetworkId());
    if (adapter == null) {
      row.setText(name + "no adapter");
      return;
    }
    row.setText(name + "loading");
    adapter.construct(this, unitId, response, network,
      new Zaldatra.DownloadCallback() {
        @Override
        public void result(boolean result) {
          row.setText(name + (result ? "loaded" : "failed"));
          // The click handler is attached only after a successful load, so tapping a failed or
          // loading row does nothing.
          if (result) {
            row.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Readiness is checked on each tap, so a tap while the adapter cannot show marks
                // the row instead of calling showAd.
                if (adapter.canShow()) {
                  adapter.showAd();
                } else {
                  row.setText(name + "show failed");
                }
              }
            });
          }
        }
      },
      new Zaldatra.VideoPlayCallback() {
        @Override
        public void showStart() {
          row.setText(name + "shown");
        }

        @Override
        public void showFinish() {
          row.setText(name + "finished");
        }

        @Override
        public void showFailed() {
          row.setText(name + "show failed");
        }

        @Override
        public void rewardVerify(String currencyName, int currencyAmount) {
          row.setText(name + "reward " + currencyAmount + " " + currencyName);
        }
      });
    // Test mode is set, and the adapter is added to the lifecycle list, before init starts the
    // load.
    adapter.setIsTestMode(true);
    mAdapters.add(adapter);
    adapter.init();
  }

  private void showError(int code, String message) {
    addRow("Error " + code + ": " + message);
  }

  private TextView addRow(String text) {
    TextView row = new TextView(this);
    row.setText(text);
    // Padding is in pixels, 32 on every side.
    row.setPadding(32, 32, 32, 32);
    mRows.addView(row);
    return row;
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (MediationAdapterBase adapter : mAdapters) {
      adapter.resume(this);
    }
  }

  @Override
  protected void onPause() {
    for (MediationAdapterBase adapter : mAdapters) {
      adapter.pause(this);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    for (MediationAdapterBase adapter : mAdapters) {
      // Callbacks are cleared before each adapter is destroyed. The list is then emptied, so later
      // lifecycle calls reach no adapter.
      adapter.clearCallback();
      adapter.destroy(this);
      adapter.deleteAdapter();
    }
    mAdapters.clear();
    super.onDestroy();
  }
}
