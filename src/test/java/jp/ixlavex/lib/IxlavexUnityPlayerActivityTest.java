/*
 * Tests the Unity player activity under Robolectric. It covers starting it through the package's
 * launcher intent, replacing the player on a repeated onCreate, display metrics, the clock, and
 * sharing through ACTION_SEND to a chosen package. Messages meant for Unity are read back from the
 * lines Robolectric captured under UnityPlayer.TAG. install registers a share activity for a
 * package, so a share intent aimed at that package resolves and is recorded as started.
 */
package jp.ixlavex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class IxlavexUnityPlayerActivityTest {
    private IxlavexUnityPlayerActivity activity;

    /** Starts the app as the launcher does. */
    @Before
    public void launch() {
        // The launcher intent of "jp.ixlavex.radish" must name this activity, which also checks
        // the manifest's launcher entry.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.ixlavex.radish");
        assertEquals(IxlavexUnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(IxlavexUnityPlayerActivity.class, launcher).setup().get();
    }

    private View player() {
        // The player is expected to be the first child of the content view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> unityLog() {
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps, in order, each line logged under this tag during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void install(String packageName) throws Exception {
        // The component is "<package>.Share" and accepts ACTION_SEND in the default category with
        // any MIME type.
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packageManager.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void onCreateShowsUnityPlayerAndQuitsTheOneStillHeld() {
        View first = player();
        assertTrue(first instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);

        // A second onCreate while a player is still held must log "quit" to Unity and put a
        // different player view in place.
        activity.onCreate(null);
        assertTrue(unityLog().contains("quit"));
        assertNotSame(first, player());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayMetricsAreThoseOfTheDisplay() {
        // xxhdpi has a density of 3, so 360 by 640 dp gives 1080 by 1920 pixels, while the point
        // sizes equal the dp sizes.
        assertEquals(1920f, activity.getHeightPixels(), 0f);
        assertEquals(1080f, activity.getWidthPixels(), 0f);
        assertEquals(640f, activity.getPointHeight(), 0f);
        assertEquals(360f, activity.getPointWidth(), 0f);
    }

    @Test
    public void elapsedRealtimeFollowsTheClock() {
        long before = activity.elapsedRealtime();
        // Robolectric's SystemClock.sleep advances the simulated clock instead of blocking, so
        // exactly 5000 ms is added.
        SystemClock.sleep(5000);
        assertEquals(before + 5000, activity.elapsedRealtime());
    }

    @Test
    public void sharesTextToTwitter() throws Exception {
        install("com.twitter.android");
        // An empty image path means a text-only post of type text/plain.
        activity.postTwitterOrFacebook(true, "Hello", "", "");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesImageToFacebookThroughTheFileProvider() throws Exception {
        install("com.facebook.katana");
        // The image starts in the cache directory. The test expects a copy under
        // files/shared_images, shared through the "jp.ixlavex.radish.fileprovider" authority.
        File image = new File(activity.getCacheDir(), "score.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);

        activity.postTwitterOrFacebook(false, "My score", "", image.getPath());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("image/png", sent.getType());
        assertEquals("My score", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://jp.ixlavex.radish.fileprovider/shared_images/score.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The flags must be exactly the read grant, with no other flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags());
        // The copy must hold the same bytes as the file that was written.
        assertArrayEquals(bytes, Files.readAllBytes(
                new File(activity.getFilesDir(), "shared_images/score.png").toPath()));
    }

    @Test
    public void reportsMissingAppAndErrorsToUnity() throws Exception {
        // With no target app installed, nothing is started and result 1 is the first line sent to
        // Unity.
        activity.postTwitterOrFacebook(true, "Hello", "", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ShareManager.OnShareManagerResult(1)", unityLog().get(0));

        // An image that can't be copied leaves a text-only post.
        install("com.twitter.android");
        // An image path that cannot be read still starts the share, as text/plain.
        activity.postTwitterOrFacebook(true, "Hello", "", "/no/such/image.jpg");
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

        // Called before Unity's activity exists.
        UnityPlayer.currentActivity = null;
        activity.postTwitterOrFacebook(true, "Hello", "", "");
        assertEquals("ShareManager.OnShareManagerResult(2)", unityLog().get(1));
    }
}
