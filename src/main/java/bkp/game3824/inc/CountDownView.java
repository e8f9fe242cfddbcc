/*
 * Counts seconds down as a label and a bar whose moving part advances with elapsed time, and tells
 * a listener when the count reaches zero. start records the wall-clock start second and begins a
 * tick that reposts itself once per second. stop only clears the running flag, so the next tick
 * ends the chain. Each tick works out the remaining time from the clock rather than by counting
 * ticks, so a late tick does not make the display drift. The last bar offset is kept in frameX and
 * applied again in onLayout.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bkp.game3824.R;

/**
 * 倒计时动画
 */
public class CountDownView  extends RelativeLayout {
	private int				  totalTime = 60; // 总秒
	private long			  startSeconds = 0; // 开始时间秒
	private int				  totalSeconds = 0;
	/**
	 * Increased by every start; only the tick chain tagged with the current value may keep
	 * running.
	 */
	private long			  runCount = 0; // 开始次数, 作为计时的标记
	private MyFunction        myFunc;
	private MyHandler		  myHandler;
	
	public CountDownViewListener countDownViewListener = null; // 事件接口
	
	/**
	 * Last x offset of the moving part, applied again after layout.
	 */
	private int frameX = 0;
	
	private boolean isStart = false;
    public CountDownView(Context context) {  
        super(context);  
        myFunc = new MyFunction();
        myHandler = new MyHandler();
    }  
  
    public CountDownView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        myFunc = new MyFunction();
        myHandler = new MyHandler();
    }  
  
    public CountDownView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        myFunc = new MyFunction();
        myHandler = new MyHandler();
    }  
    
	// 获取事件接口
	public CountDownViewListener getCountDownViewListener() {
		return countDownViewListener;
	}

	// 设置事件接口
	public void setCountDownViewListener(CountDownViewListener countDownViewListener) {
		this.countDownViewListener = countDownViewListener;
	}
    
    // 获取总时间
    public int getTotalTime() {
    	return totalSeconds;
    }
    
    // 获取用掉时间
    public int getCostTime() {
    	// Whole seconds since start, taken from wall-clock milliseconds truncated by integer
    	// division.
    	long nowSeconds = System.currentTimeMillis() / 1000;
    	
    	return (int)(nowSeconds - startSeconds);
    }
    
    // 获取剩余时间
    public int getLeftTime() {
    	return getTotalTime() - getCostTime();
    }
    
    // 开始
    public void start() {
    	start(totalTime);
    }
    
	/**
	 * countSeconds must be positive, because startCountDown divides the bar width by it.
	 */
	public void start(int countSeconds) {
		isStart = true;
		
		// 开始时间秒
		startSeconds = System.currentTimeMillis() / 1000;
		
		totalSeconds = countSeconds;
		frameX = 0;
		startCountDown(++runCount);
	}
	
	// 开始计数时间
	public void startCountDown(final long tag) {
		// Each start() counts a new run. Ticks from an earlier run carry the old tag and stop here.
		if (tag != runCount) {
			return;
		}
		
		if (! isStart) {
			return;
		}

    	long nowSeconds = System.currentTimeMillis() / 1000;

		// 获取控件
		View backView = this.findViewById(R.id.CountDownViewBackView); // 背景
		View timeView = this.findViewById(R.id.CountDownViewTimeView); // 时间
		View moveView = this.findViewById(R.id.CountDownViewMoveView); // MOVE
		
		TextView timeLabel = (TextView) this.findViewById(R.id.CountDownViewTimeLabel);
		
		// 每秒走多少长度
		int perLen = backView.getMeasuredWidth() / totalSeconds;
		
		int leftSeconds = totalSeconds - (int)(nowSeconds - startSeconds);
		// Clamped so that a tick arriving after the deadline still shows 0 and completes.
		if (leftSeconds < 0) {
			leftSeconds = 0;
		}
		
		timeLabel.setText(myFunc.formatTime(leftSeconds));
		
		if (leftSeconds > 0) { // 按比例移动
			myFunc.setFrameX(moveView, (totalSeconds - leftSeconds) * perLen);
		} else { // 补满
			// At zero the moving part is placed flush with the back view's right edge, which
			// covers the gap left by rounding perLen down.
			myFunc.setFrameX(moveView, myFunc.width(backView) - myFunc.width(moveView));
		}
		
		// 宽度设置
		myFunc.setFrameWidth(timeView, myFunc.minX(moveView));
		
		// Saved so that onLayout can restore the same position.
		frameX = myFunc.minX(moveView);
		 
		// 倒计时完成
		if (leftSeconds == 0) {
			// Completion fires once per run, because no further tick is posted after it.
			if (countDownViewListener != null) {
				countDownViewListener.CountDownComplete();
			}
		} else if (isStart) { // 继续
			myHandler.postDelayed(new Runnable() {
				public void run() {
					startCountDown(tag);
				}
			}, 1000);
		}
	}
	
	// 结束
	public void stop() {
		// Only the flag is cleared; a tick that is already posted still runs once and returns at
		// the isStart check.
		isStart = false;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);  
  
            // 计算子View的大小  
            measureChild(child, widthMeasureSpec, heightMeasureSpec);   
        }  
    }  
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		View timeView = findViewById(R.id.CountDownViewTimeView);
		View moveView = findViewById(R.id.CountDownViewMoveView);
		
		// Applying frameX again after the parent's layout keeps the bar where the last tick put
		// it; before any tick it is 0.
		myFunc.setFrameX(moveView, this.frameX);
		myFunc.setFrameWidth(timeView, this.frameX);
	}
}
