// Stand-in for the Unity engine's host (a game engine, not rebuilt here): records messages sent to
// Unity game objects instead of delivering them.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
