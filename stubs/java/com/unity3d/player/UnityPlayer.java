// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer). Unity is an engine and is not
// rebuilt here: this plain view holds the members that the game's activity calls, and logs the
// messages that would reach the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    /** The activity that runs the player; set when the player activity is created. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    /** Stops the engine; logged as "quit". */
    public void quit() {
        Log.i(TAG, "quit");
    }

    /** Sends a message to a method of a GameObject in the scene: logged as "gameObject.method(message)". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
