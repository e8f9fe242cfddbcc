package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt here: page visits are not reported anywhere.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
