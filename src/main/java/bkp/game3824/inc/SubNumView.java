/*
 * A smaller 78×52 dip tile with a background for one of four states and a label centered in a font
 * loaded from assets. setNum shows an integer at a size picked from its magnitude, and getNum
 * parses the label back, giving 0 when it is empty. Only the Context constructor creates the
 * background and label, so the methods below need an instance built that way.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bkp.game3824.R;

public class SubNumView extends RelativeLayout{
	private ImageView backGroundView;
	private TextView textLabel;
	
	private MyFunction myFunc = new MyFunction();
	public SubNumView(Context context) {
		super(context);
		LayoutParams layoutparams = new LayoutParams(this.myFunc.dip2px(context, 78), myFunc.dip2px(context, 52));
		this.setLayoutParams(layoutparams);
		this.backGroundView = new ImageView(context);
		this.backGroundView.setLayoutParams(layoutparams);
		this.textLabel = new TextView(context);
		LayoutParams textLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The label wraps its text, and this rule centers it in the 78×52 dip area.
		textLayout.addRule(CENTER_IN_PARENT);
		this.textLabel.setLayoutParams(textLayout);
		this.textLabel.setTextColor(0xFFFFFFFF);
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/num.ttf");
		this.textLabel.setTypeface(fontFace);
		this.addView(this.backGroundView);
		this.addView(this.textLabel);
		this.setStatu(1);
	}

	public SubNumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SubNumView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	/**
	 * State 1 selects subnuma, 2 selects subnums and 3 selects subnumm; any other value, including
	 * 0, selects subnumd.
	 */
	public void setStatu(int statu){
		if(statu==1){
			this.backGroundView.setBackgroundResource(R.drawable.subnuma);
		}else if(statu==2){
			this.backGroundView.setBackgroundResource(R.drawable.subnums);
		}else if(statu==3){
			this.backGroundView.setBackgroundResource(R.drawable.subnumm);
		}else{
			this.backGroundView.setBackgroundResource(R.drawable.subnumd);
		}
	}
	
	public int getNum(){
		// Integer.parseInt throws NumberFormatException if setText has put non-numeric text in the
		// label.
		return this.textLabel.getText().toString().length()!=0?Integer.parseInt(this.textLabel.getText().toString()):0;
	}
	
	public void setText(String str){
		this.textLabel.setText(str);
	}
	
	/**
	 * There are only three sizes here: below 100 uses 24, 100 to 999 uses 19 and 1000 or more uses
	 * 13; for example 56 gives 24 and 250 gives 19.
	 */
	public void setNum(int number){
		float size = 24.0f;
		if(number >=1000){
			size = 13.0f;
		}else if(number >=100){
			size = 19.0f;
		}
		this.textLabel.setTextSize(size);
		this.textLabel.setText(this.myFunc.cString("",number));
	}
}
