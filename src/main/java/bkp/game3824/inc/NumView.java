/*
 * A 100-dip round number tile: a background image whose drawable reflects a state from 1 to 4,
 * with a centered white label in a font loaded from assets. setNum shows an integer and picks a
 * text size from its magnitude. setText shows any string at a fixed size. getNum reads the label
 * back as an int, giving 0 when the label is empty.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bkp.game3824.R;

public class NumView extends RelativeLayout{
	
	private ImageView backGroundView;
	private TextView textLabel;
	private MyFunction myFunc = new MyFunction();
	
	
	public NumView(Context context) {
		super(context);
		this.init(context);
	}
	public NumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	public NumView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.init(context);
	}
	
	public void init(Context context){
		// The same 100×100 dip parameters are given to the tile and to its background image.
		LayoutParams layoutparams = new LayoutParams(this.myFunc.dip2px(context, 100), myFunc.dip2px(context, 100));
		this.setLayoutParams(layoutparams);
		this.backGroundView = new ImageView(context);
		this.backGroundView.setLayoutParams(layoutparams);
		this.textLabel = new TextView(context);
		LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.textLabel.setLayoutParams(textLayout);
		this.textLabel.setTextColor(0xFFFFFFFF);
		this.textLabel.setGravity(Gravity.CENTER);
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/num.ttf");
		this.textLabel.setTypeface(fontFace);
		this.addView(this.backGroundView);
		this.addView(this.textLabel);
		// Every new tile starts in state 1.
		this.setStatu(1);
	}
	
	
	/**
	 * States 2, 3 and 4 choose circle2, circle3 and circle4; any other value, including 0 or a
	 * negative, falls back to circle1.
	 */
	public void setStatu(int statu){
		if(statu==4){
			this.backGroundView.setBackgroundResource(R.drawable.circle4);
		}else if(statu==3){
			this.backGroundView.setBackgroundResource(R.drawable.circle3);
		}else if(statu==2){
			this.backGroundView.setBackgroundResource(R.drawable.circle2);
		}else{
			this.backGroundView.setBackgroundResource(R.drawable.circle1);
		}
	}

	
	public int getNum(){
		// Integer.parseInt throws NumberFormatException if the label holds non-numeric text, such
		// as a string shown through setText.
		return this.textLabel.getText().toString().length()!=0?Integer.parseInt(this.textLabel.getText().toString()):0;
	}
	
	public void setText(String str){
		// The 40 sp size is fixed and does not depend on the string's length.
		this.textLabel.setTextSize(40);
		this.textLabel.setText(str);
	}
	
	/**
	 * Bigger numbers get smaller text so they fit the tile: 7 gives 50, 24 gives 48, 120 gives 35
	 * and 1500 gives 25; negative numbers keep 50.
	 */
	public void setNum(int number){
		float size = 50f;
		if(number >=1000){
			size = 25f;
		}else if(number >=100){
			size = 35f;
		}else if(number >=10){
			size = 48f;
		}
		this.textLabel.setTextSize(size);
		this.textLabel.setText(this.myFunc.cString("",number));
	}
}
