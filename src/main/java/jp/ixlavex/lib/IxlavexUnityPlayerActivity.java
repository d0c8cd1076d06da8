/*
 * An Activity that runs the Unity player and exposes display size, a boot clock and SNS sharing to
 * Unity. Sharing copies the image into app-private storage and turns it into a FileProvider
 * content URI. It then sends an ACTION_SEND intent limited to the Twitter or Facebook app.
 * Failures go back to Unity as a "1" or "2" string sent to the ShareManager object's callback.
 */
package jp.ixlavex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class IxlavexUnityPlayerActivity extends UnityPlayerActivity {
    public static final String TAG = "IxlavexUnityPlayerActivity";            // 　ログのタグ

    public static final String UNITY_SEND_GAMEOBJECT = "ShareManager";      // GameObject名
    public static final String UNITY_SEND_CALLBACK = "OnShareManagerResult";// コールバック名
    public static final String RESULT_SUCCESS = "0";                        // 処理成功コード
    public static final String RESULT_NOT_AVAILABLE = "1";                  // 処理失敗コード
    public static final String RESULT_ERROR = "2";                          // 処理例外コード

    private static final String SHARED_IMAGES_AUTHORITY = "jp.ixlavex.radish.fileprovider";
    private static final String SHARED_IMAGES_PATH = "shared_images";
    public static final String BR = System.getProperty("line.separator");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any existing player is quit and cleared before super.onCreate runs, so the base class
        // builds a fresh one.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * No super call here, so intents delivered to the running activity never reach the base class.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        // Do nothing.
    }

    public float getHeightPixels() {
        final DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display, including areas taken by system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public float getWidthPixels() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public float getPointHeight() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Converts pixels to density-independent points; for example, 1920 px at density 3.0 gives
        // 640.
        return (dm.heightPixels / dm.density);
    }

    public float getPointWidth() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return (dm.widthPixels / dm.density);
    }

    /**
     * Milliseconds since boot, counting deep sleep, so changes to the wall clock do not affect it.
     */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * UnityからSNS(Facebook / Twitter)へ投稿するメソッド
     * @param isTwitter Twitterへ投稿ならtrue、Facebookへなら false
     * @param text 投稿する本文
     * @param url URL（未使用）
     * @param imagePath 投稿する画像データパス
     */
    public void postTwitterOrFacebook(boolean isTwitter, String text, String url, String imagePath) {
        try {
            String packageName;
            packageName = isTwitter ? "com.twitter.android" : "com.facebook.katana";

            // The type is derived only for a non-empty path; otherwise it stays empty and is never
            // applied.
            String intentTypeForImage = "";
            if (imagePath != null && !imagePath.equals("")) {
                intentTypeForImage = getIntentTypeForImage(imagePath);
            }

            Activity activity = UnityPlayer.currentActivity;

            Uri imageUri = null;
            if ((imagePath != null) && !imagePath.isEmpty()) {
                // If the copy fails, the stack trace is printed and imageUri stays null, so the
                // post goes out as text only.
                try {
                    imageUri = FileProvider.getUriForFile(activity, SHARED_IMAGES_AUTHORITY,
                            file_share(activity, new File(imagePath), SHARED_IMAGES_PATH));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = get_intent_build(text, imageUri);
            // Replaces the fixed image/png set by get_intent_build with the type taken from the
            // file extension.
            if (imageUri != null) {
                intent.setType(intentTypeForImage);
            }
            intent.setPackage(packageName);
            PackageManager packageManager = activity.getPackageManager();
            // resolveActivity returns null when the target package is not installed or cannot
            // handle the intent, and Unity then gets "1".
            if (intent.resolveActivity(packageManager) != null){
                activity.startActivity(intent);
            }
            else{
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, RESULT_NOT_AVAILABLE);
            }
        }catch(Exception e) {
            Log.e(TAG, "postTwitterOrFacebook", e);
            UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, RESULT_ERROR);
        }
    }

    /**
     * 指定された画像のファイルパスからIntentのタイプを取得するメソッド
     * @param filePath 画像ファイルパス
     * @return フォーマットタイプ
     */
    private String getIntentTypeForImage(String filePath) {

        // Takes the text after the last dot and compares it without case. For example, "a/b.PNG"
        // gives image/png and "photo.jpeg" falls through to image/jpg. With no dot, lastIndexOf
        // returns -1, so the whole path is compared.
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (fileExtension.toLowerCase(Locale.getDefault()).equals("png")) {
            return "image/png";
        }
        return "image/jpg";
    }


    // 一時ファイルのコピー
    private File file_share(Activity activity, File srcFile, String shareFolder) throws IOException {
        // The copy goes to filesDir/shared_images/<source name>. A later share with the same file
        // name overwrites the earlier copy.
        final File contentFolder = new File(activity.getFilesDir(), shareFolder);
        contentFolder.mkdirs();
        final File destFile = new File(contentFolder, srcFile.getName());
        file_copy(srcFile, destFile);
        return destFile;
    }


    /**
     * ファイルコピー関数
     * @param from アクセス元である Fileオブジェクト
     * @param to アクセス先である Fileオブジェクト
     * @throws IOException ファイルコピー時に発生した例外処理（コピーエラー時）
     */
    private static void file_copy(File from, File to) throws IOException {
        FileInputStream fromStream = null;
        FileChannel fromChannel = null;
        FileOutputStream toStream = null;
        FileChannel toChannel = null;
        try {
            fromStream = new FileInputStream(from);
            fromChannel = fromStream.getChannel();
            toStream = new FileOutputStream(to);
            toChannel = toStream.getChannel();
            // Copies the source's full size starting at offset 0. FileOutputStream has already
            // truncated any existing destination file.
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        } finally {
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
        }
    }


    /**
     * Intent作成を行う
     * @param bodyString 投稿本文
     * @param imageUri 投稿画像のUriパス
     */
    public Intent get_intent_build(String bodyString , Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imageUri != null) {
            intent.setType("image/png");

            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the content URI. setFlags replaces any flags set earlier
            // on this intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        // The body text is attached whether or not an image is present.
        intent.putExtra(Intent.EXTRA_TEXT, bodyString);

        return intent;
    }
}
