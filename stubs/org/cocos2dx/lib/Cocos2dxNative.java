package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's native start: it only logs that the engine was started.
 */
public class Cocos2dxNative {
	public static void init(Activity activity) {
		Log.i("Cocos2dxNative", "init " + activity.getClass().getName());
	}
}
