/*
 * Stand-in for the Unity engine's UnityPlayer, so that the plug-in runs outside Unity: the host
 * sets currentActivity, and each message the plug-in sends to Unity's C# is recorded and printed.
 * Not packaged in the plug-in's jar; Unity provides the real class.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** What the plug-in sent, oldest first: {gameObject, method, message} each. */
	public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Records only; Unity delivers it to the GameObject's method.
		sent.add(new String[] { gameObject, method, message });
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
