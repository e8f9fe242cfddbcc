package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the app-update service, which is not rebuilt here: it never finds a newer version.
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
