/*
 * Handler whose handleMessage ignores every message; DashLineView uses it to post Runnables.
 */
package bkp.game3824.inc;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
	}
}
