package com.dorrorix.cn;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Screens kept under a name, so that other screens can find and close them.
 */
public class MyActivityMap {

	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

	public static void addDestoryActivityToMap(Activity activity, String activityName) {
		// A second screen under the same name replaces the first one in the map.
		destoryMap.put(activityName, activity);
	}
}
