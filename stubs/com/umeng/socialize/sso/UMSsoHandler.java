package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the share service's sign-in handler; the stand-in service has none.
 */
public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
