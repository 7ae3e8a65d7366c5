// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which no registry serves.
// It holds the activity the engine runs in and prints each message a plug-in sends to a game object.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
