/*
 * A Button subclass whose only constructor passes the XML layout attributes through to Button.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 以图片为背景的按钮 (布局里声明)
 */
public class ImageButton extends Button {
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
