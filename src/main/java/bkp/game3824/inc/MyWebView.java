/*
 * A WebView for XML layouts; setZoomControlHidden changes only whether the zoom buttons are drawn.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 隐藏缩放按钮 (手势缩放仍可用)
	public void setZoomControlHidden() {
		getSettings().setDisplayZoomControls(false);
	}
}
