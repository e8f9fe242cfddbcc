/*
 * Draws white dashed lines between the centers of a group of NumView items and places a circular
 * marker image on each center. drawDashLine first clears old state, collects one center point per
 * view, adds a marker ImageView for each point and requests a redraw. onDraw then strokes a line
 * between every pair of stored points. No markers are added and no lines are drawn unless there
 * are at least two points.
 */
package bkp.game3824.inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bkp.game3824.R;

import java.util.ArrayList;

/**
 * onDraw builds a new Paint, Path and dash effect on every pass; this annotation silences the lint
 * warning about allocating during drawing.
 */
@SuppressLint("DrawAllocation")
public class DashLineView extends MyViewGroup {
	private Context mContext;
	/**
	 * Center points of the views last passed to drawDashLine, kept in their given order; onDraw
	 * reads them and clear empties them.
	 */
	private ArrayList<Point> numViewPoint;
	private MyFunction myFunc;
	private MyHandler myHandler;
	
	public DashLineView(Context context) {
		super(context);
		init(context);
	}
	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DashLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context){
		this.mContext =  context;
		this.myFunc = new MyFunction();
		this.myHandler = new MyHandler();
		this.numViewPoint = new ArrayList<Point>();
		// View groups skip onDraw by default, so without this call the lines would never be
		// painted.
		setWillNotDraw(false);
		
	}
	
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        if(this.numViewPoint.size()>=2){
        	Paint paint = new Paint();  
        	paint.setStyle(Paint.Style.STROKE); 
        	
        	paint.setColor(Color.WHITE);  
        	paint.setStrokeWidth(this.myFunc.dip2px(this.mContext, 1));
        	Path path  = new Path();
        	// The dash pattern is 10 dip on and 11 dip off, repeated, starting 1 dip into the
        	// pattern; every length is converted to pixels first.
        	PathEffect effects = new DashPathEffect(new float[] {this.myFunc.dip2px(this.mContext, 10),this.myFunc.dip2px(this.mContext, 11),this.myFunc.dip2px(this.mContext, 10),this.myFunc.dip2px(this.mContext, 11)}, this.myFunc.dip2px(this.mContext, 1));
        	paint.setPathEffect(effects);
        	// connect every pair of points with a dashed line
        	for(int m=0;m<=this.numViewPoint.size()-2;m++){
        		// The inner index always starts past the outer one, so each unordered pair is
        		// joined once: n points give n(n-1)/2 lines, for example 3 points give 3 and 4
        		// points give 6.
        		for(int j = m+1;j<=this.numViewPoint.size()-1;j++){
        			Point pFrom = this.numViewPoint.get(m);
        			Point pTo = this.numViewPoint.get(j);
        			path.moveTo(pFrom.x, pFrom.y);
        			path.lineTo(pTo.x, pTo.y);
        			canvas.drawPath(path, paint);
        		}
        	}
        }
    }  
    
    public void drawDashLine(ArrayList<NumView> numView ){
    	// Clearing first removes earlier points and markers, so repeated calls replace the display
    	// instead of adding to it.
    	this.clear();
    	for(int i=0;i<numView.size();i++){
    		this.numViewPoint.add(this.myFunc.center(numView.get(i)));
    	}
    	if(this.numViewPoint.size()>=2){
    		for(int i=0;i<this.numViewPoint.size();i++){
    			final Point numViewCenter = this.numViewPoint.get(i);
    			final ImageView imageView = new ImageView(this.mContext);
    			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.myFunc.dip2px(this.mContext, 100),this.myFunc.dip2px(this.mContext, 100));
    			imageView.setLayoutParams(layoutParams);
    			imageView.setBackgroundResource(R.drawable.circle0);
    			this.addView(imageView);
    			// Centering is posted rather than run at once, so it happens on a later turn of
    			// the handler's message loop, after addView has returned.
    			this.myHandler.post(new Runnable() {
					
					@Override
					public void run() {
						myFunc.setCenter(imageView, numViewCenter);
					}
				});
    		}
    		// Schedules onDraw, which draws the lines between the newly stored points.
    		this.postInvalidate();
    	}
    }
    
    /**
     * Also requests a redraw, so the lines already on screen disappear once the point list is
     * empty.
     */
    public void clear(){
    	this.numViewPoint.clear();
		this.removeAllViews();
		this.postInvalidate();
    }
}
