/*
 * Runs one round-based make-24 puzzle screen: four numbers are placed at the corners of a square,
 * and the player drags one onto another. The candidate results for that pair fan out around it,
 * and tapping one merges the pair into that value and records the step. roundNumArr,
 * roundNumViewArr, currentSubNumArr, currentStepArr and isMovingNumViewTag are shared by the touch
 * handler, the result picker and checkFinalResult, and drawNum resets them all. Setup waits for
 * the first layout pass because corner positions depend on measured sizes. A solved round adds the
 * countdown's left time to the score, persists a new best through Config and may submit it over
 * HTTP. When the countdown runs out, an unsolved board goes to SceneFaild.
 */
package bkp.game3824;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bkp.game3824.inc.CountDownView;
import bkp.game3824.inc.CountDownViewListener;
import bkp.game3824.inc.DashLineView;
import bkp.game3824.inc.ImageButton;
import bkp.game3824.inc.MyFunction;
import bkp.game3824.inc.MyHandler;
import bkp.game3824.inc.MyViewGroup;
import bkp.game3824.inc.NumView;
import bkp.game3824.inc.SubNumView;
import bkp.game3824.mode.Config;

import com.galhttprequest.GalHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpResponse;

public class ScenePlay extends Activity {
	/**
	 * Time of the last back press that showed the toast; a second press within 2000 ms of it
	 * leaves the screen, and 0 means no pending press.
	 */
	private long exitTime = 0;

	private Context mContext;
	private MyFunction myFunc;
	private MyHandler myHandler;

	private Config config;
	
	private CountDownView countDownView;

	/**
	 * The round's numbers as strings, kept apart from the views so that restart can redraw the
	 * same set after merges have changed the views.
	 */
	private ArrayList<String> roundNumArr;
	/**
	 * Number views still in play; each merge removes the dragged one, so the list shrinks from
	 * four toward one. Each view's tag stays its original corner index 0-3, not its position in
	 * this list.
	 */
	private ArrayList<NumView> roundNumViewArr;
	/**
	 * Entries built by getSubNumArr for the pair being combined, holding the keys SubNum,
	 * SubNumStep, SubNumBtn, SubNumBtnFrameX and SubNumBtnFrameY; the list index matches each
	 * SubNumView's tag.
	 */
	private ArrayList<Hashtable<String, Object>> currentSubNumArr;
	/**
	 * Step strings of the operations chosen this round, in order; checkFinalResult splits the last
	 * one on '|' and reads field 3 as the result.
	 */
	private ArrayList<String> currentStepArr;
	/**
	 * Rounds solved so far; initData shows this value plus one as the current round.
	 */
	private int currentRoundCount;
	/**
	 * Running score, the sum of the countdown's left time over every solved round.
	 */
	private int currentScore;
	/**
	 * Total countdown time used across solved rounds, saved with a new best score.
	 */
	private int currentCostTime;

	private RelativeLayout mainView;
	private LinearLayout mainOPView;
	/**
	 * Holds the views the player can touch: the dragged number and, while a pair is being
	 * combined, its result buttons.
	 */
	private MyViewGroup mainPlayViewAbove;
	/**
	 * Holds the non-dragged numbers while a drag or a pending merge is in progress, so they stay
	 * visible but out of the touch path.
	 */
	private MyViewGroup mainPlayViewBelow;
	/**
	 * Overlay shown while result buttons are open; its touch listener consumes everything, so
	 * touches cannot reach the numbers beneath it.
	 */
	private RelativeLayout mainPlayViewMask;
	private DashLineView dashLineView;

	/**
	 * Raw screen coordinates of the previous touch event; each move is applied as a delta from
	 * these, not as an absolute position.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Tag of the number being dragged, or -1 when none is; only events from the view with this tag
	 * can move or drop.
	 */
	private int isMovingNumViewTag;

	private RelativeLayout helpView;
	private ImageButton helpViewBtn;

	private RelativeLayout resultView;
	private TextView resultViewStep;
	private NumView resultViewScroeView;
	private TextView resultViewCurrentScroe;
	private ImageButton resultViewBtn;
	
	private ImageButton restartBtn;
	private ImageButton helpBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scene_play);
		this.mContext = ScenePlay.this;
		this.myFunc = new MyFunction();
		this.myHandler = new MyHandler();
		this.config = new Config(this.mContext);

		this.roundNumArr = new ArrayList<String>();
		this.roundNumViewArr = new ArrayList<NumView>();
		this.currentSubNumArr = new ArrayList<Hashtable<String, Object>>();
		this.currentStepArr = new ArrayList<String>();
		this.currentRoundCount = 0;
		this.currentScore = 0;
		this.currentCostTime = 0;

        this.mainView = (RelativeLayout) findViewById(R.id.MainView);

        this.countDownView = (CountDownView)this.findViewById(R.id.CountDownView);
		// On timeout, checkFinalResult is forced, so an unsolved board opens the failure scene
		// while a solvable final pair still counts as a win.
		this.countDownView.setCountDownViewListener(new CountDownViewListener() {
            @Override
            public void CountDownComplete() {
                checkFinalResult(true);
            }
        });

        this.mainOPView = (LinearLayout) findViewById(R.id.MainOPView);
		this.mainPlayViewAbove = (MyViewGroup) findViewById(R.id.MainPlayViewAbove);
		this.mainPlayViewBelow = (MyViewGroup) findViewById(R.id.MainPlayViewBelow);
		this.mainPlayViewMask = (RelativeLayout) findViewById(R.id.MainPlayViewMask);
        // Consuming every touch keeps taps on the mask or on empty board space from falling
        // through to views underneath.
        this.mainPlayViewMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        this.mainPlayViewAbove.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            return true;
            }

        });
		this.dashLineView = (DashLineView) findViewById(R.id.DashLineView);
		
		this.helpView = (RelativeLayout)findViewById(R.id.HelpView);
        this.helpView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.helpViewBtn = (ImageButton) findViewById(R.id.HelpViewBtn);
        this.helpViewBtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// isFastDoubleClick filters rapid repeat taps so one action is not triggered
        		// twice.
        		if (myFunc.isFastDoubleClick() == false) {
                    hiddenHelpBtnClick(v);
        		}
			}
        });
        
        this.resultView = (RelativeLayout)findViewById(R.id.ResultView);
        this.resultViewStep = (TextView)findViewById(R.id.ResultViewStep);
        this.resultViewScroeView = (NumView)findViewById(R.id.ResultViewScroeView);
        // Status 4 and "+50" are initial content only; checkFinalResult replaces the text with the
        // real points on each win.
        this.resultViewScroeView.setStatu(4);
        this.resultViewScroeView.setText("+50");
        this.resultViewCurrentScroe = (TextView)findViewById(R.id.ResultViewCurrentScroe);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/num.ttf");
        this.resultViewCurrentScroe.setTypeface(typeface);
		this.resultViewBtn = (ImageButton) findViewById(R.id.ResultViewBtn);
		this.resultViewBtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (myFunc.isFastDoubleClick() == false) {
                    nextRoundBtnClick(v);
        		}
			}
        });

		ViewTreeObserver vto = this.mainView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removing the listener first keeps initData and the fade-in to one run, since
				// global layout fires again after every relayout.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initData();
				enterAnimation();
			}
		});

		Button backBtn = (Button) findViewById(R.id.BackBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (myFunc.isFastDoubleClick() == false) {
					myFunc.playSound(mContext, 2);
	            	startScene(SceneMenu.class);
				}
			}
		});

		this.restartBtn = (ImageButton) findViewById(R.id.RestartBtn);
        this.restartBtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (myFunc.isFastDoubleClick() == false) {
            		restartBtnClick(v);
        		}
			}
        });
		this.helpBtn = (ImageButton) findViewById(R.id.HelpBtn);
        this.helpBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
        		if (myFunc.isFastDoubleClick() == false) {
            		showHelpBtnClick(v);
        		}
			}
        });
	}

    /**
     * Fades the whole screen in over 500 ms after the first layout.
     */
    public void enterAnimation() {
        // 渐显动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        mainView.startAnimation(alphaAnimation);
    }

    /**
     * Fades the screen out and returns the duration, so callers can delay the scene switch until
     * the fade ends; fillAfter keeps the screen transparent meanwhile.
     */
    public long exitAnimation() {
        // 渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        mainView.startAnimation(alphaAnimation);

        return alphaAnimation.getDuration();
    }

    public void startScene(final Class<?> sceneClass) {
        Intent intent = new Intent(ScenePlay.this, sceneClass);
        startScene(sceneClass, intent);
    }

    /**
     * Delays the switch by exitAnimation's duration (500 ms), so the fade plays before the next
     * activity starts and this one finishes.
     */
    public void startScene(final Class<?> sceneClass, final Intent intent) {
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(sceneClass, intent);
            }
        }, exitAnimation());
    }

    public void startActivity(Class<?> sceneClass, Intent intent) {
        startActivity(intent);
		// The countdown is stopped here, just before finish, on every path that leaves through
		// startScene.
		countDownView.stop();
        finish();
    }

	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.PressToMenu, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitTime = 0;
				startScene(SceneMenu.class);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Starts a new round: sets the label, restarts the countdown and deals a fresh random set.
	 * Runs once after the first layout and again for each next round.
	 */
	public void initData() {
		TextView roundCount = (TextView)findViewById(R.id.RoundCount);
		String roundText = this.getResources().getString(R.string.RoundText);
		// "X" in the resource text becomes the one-based round, so after two solved rounds it
		// shows 3.
		roundCount.setText(roundText.replace("X", myFunc.cString("", this.currentRoundCount + 1)));

		this.countDownView.start();
		drawNum(myFunc.getRandomNumArr24());
	}

	/**
	 * Redeals the same numbers and clears all steps, but leaves the countdown running.
	 */
	public void restartBtnClick(View view) {
		myFunc.playSound(mContext, 2);
		drawNum();
	}

	public void drawNum() {
		// Only redraws once a set of four has been stored by initData; before that there is
		// nothing to restore.
		if (this.roundNumArr.size() == 4) {
			drawNum(this.roundNumArr);
		}
	}

	/**
	 * Rebuilds the board from a number list and resets all merge and drag state.
	 */
	public void drawNum(ArrayList<String> numArr) {
		// set Num Data
		if (numArr.equals(this.roundNumArr) == false) {
			this.roundNumArr.clear();
			for (int i=0; i<numArr.size(); i++) {
				this.roundNumArr.add(numArr.get(i));
			}
		}
		this.roundNumViewArr.clear();
		this.currentSubNumArr.clear();
		this.currentStepArr.clear();
		// Clears any drag left over from an unfinished gesture.
		this.isMovingNumViewTag = -1;
		
		// set UI
		this.mainPlayViewMask.setVisibility(View.GONE);
		this.mainPlayViewAbove.removeAllViews();
		this.mainPlayViewBelow.removeAllViews();
		for (int i=0; i<this.roundNumArr.size(); i++) {
			final NumView numView = new NumView(this.mContext);
			// The tag is the corner index for getNumViewCenterPoint and the identity that
			// handlePan, the merge and isMovingNumViewTag compare against.
			numView.setTag(i);
			numView.setStatu(1);
			numView.setClickable(true);
			numView.setNum(Integer.parseInt(this.roundNumArr.get(i)));
			this.mainPlayViewAbove.addView(numView);
			this.myFunc.setCenter(numView, this.getNumViewCenterPoint(Integer.parseInt(numView.getTag().toString())));
			
			// The view is centered once when added and again in a posted task, so its center is
			// re-applied after the current pass has handled the new view.
			myHandler.post(new Runnable() { 
				public void run() {
					myFunc.setCenter(numView, myFunc.center(numView));
				}
			});
			
			numView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					handlePan(v, event);
					return true;
				}
			});
			this.roundNumViewArr.add(numView);
		}
		
		// The dash line is redrawn through the current number views.
		this.dashLineView.drawDashLine(this.roundNumViewArr);
	}

	/**
	 * Returns the home center for corner tag 0-3 (top-left, top-right, bottom-left, bottom-right)
	 * of a 270 dp square centred in mainPlayViewAbove, inset 50 dp. Example at one pixel per dp in
	 * a 370x470 board: plusX 50, plusY 100, so tag 1 is (270, 150). Any other tag gives (0, 0).
	 */
	public Point getNumViewCenterPoint(int tag) {
		int width = myFunc.dip2px(mContext, 270);
		int height = myFunc.dip2px(mContext, 270);
		int plusX = (mainPlayViewAbove.getMeasuredWidth() - width) / 2;
		int plusY = (mainPlayViewAbove.getMeasuredHeight() - height) / 2;
		int pt = myFunc.dip2px(mContext, 50);

		if (tag == 0) {
			return new Point(plusX + pt, plusY + pt);
		} else if (tag == 1) {
			return new Point(plusX + width - pt, plusY + pt);
		} else if (tag == 2) {
			return new Point(plusX + pt, plusY + height - pt);
		} else if (tag == 3) {
			return new Point(plusX + width - pt, plusY + height - pt);
		} else {
			return new Point(0, 0);
		}
	}

	public void handlePan(View v, MotionEvent event) {
		// Non-clickable views are ignored; the merge code clears clickability while animations
		// run, so gestures cannot overlap them.
		if (v.isClickable()) {
			final NumView moveNumView = (NumView) v;
			final int moveNumViewTag = Integer.parseInt(moveNumView.getTag().toString());

			// Leaves only the touched number in mainPlayViewAbove, removing other numbers and any
			// result buttons; i-- re-checks the index that the removal shifted down.
			for (int i = 0; i < this.mainPlayViewAbove.getChildCount(); i++) {
				View subView = this.mainPlayViewAbove.getChildAt(i);
				if (Integer.parseInt(subView.getTag().toString()) != moveNumViewTag || subView.getClass().equals(SubNumView.class)) {
					this.mainPlayViewAbove.removeViewAt(i);
					i--;
				}
			}

			// 跟随手指移动
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.lastX = (int) event.getRawX();
				this.lastY = (int) event.getRawY();

				// Only the first finger-down claims the drag: the touched view gets status 3 and
				// the others move to the lower layer with status 1.
				if (this.isMovingNumViewTag == -1) {
					this.isMovingNumViewTag = moveNumViewTag;
					moveNumView.setStatu(3);
					for (int i = 0; i < this.roundNumViewArr.size(); i++) {
						NumView subView = this.roundNumViewArr.get(i);
						if (Integer.parseInt(subView.getTag().toString()) != moveNumViewTag) {
							subView.setStatu(1);
							this.mainPlayViewBelow.addView(subView);
						}
					}
				}
			}
			// Moves are applied only for the claimed view, by the raw delta since the last event,
			// clamped inside the board.
			if (event.getAction() == MotionEvent.ACTION_MOVE && this.isMovingNumViewTag == moveNumViewTag) {
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				int minX = this.myFunc.minX(moveNumView);
				int width = this.myFunc.width(moveNumView);
				int minY = this.myFunc.minY(moveNumView);
				int height = this.myFunc.height(moveNumView);
				int x = minX;
				int y = minY;

				// Example: board width 300, view width 90, minX 200, dx 30; 230 is past 210, so x
				// is held at 210.
				if (minX + dx < 0) {
					x = 0;
				} else if (minX + dx > (this.myFunc.width(this.mainPlayViewAbove) - width)) {
					x = this.myFunc.width(this.mainPlayViewAbove) - width;
				} else {
					x = minX + dx;
				}
				if (minY + dy < 0) {
					y = 0;
				} else if (minY + dy > (this.myFunc.height(this.mainPlayViewAbove) - height)) {
					y = this.myFunc.height(this.mainPlayViewAbove) - height;
				} else {
					y = minY + dy;
				}
				myFunc.setFrameXY(moveNumView, x, y);

				// The last position is stored after the move, so the next delta is measured from
				// here.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				
				// Highlights are cleared and then set again on every move, so only the current
				// overlap shows status 2.
				for (int i = 0; i < this.roundNumViewArr.size(); i++) {
					NumView subView = this.roundNumViewArr.get(i);
					if (Integer.parseInt(subView.getTag().toString()) != moveNumViewTag) {
						subView.setStatu(1);
					}
				}
				
				NumView overlapNumView = getOverlapNumView(moveNumView);
				if(overlapNumView != null){
					overlapNumView.setStatu(2);
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP && this.isMovingNumViewTag == moveNumViewTag) {
				final NumView overlapNumView = getOverlapNumView(moveNumView);
				// Dropped on empty space: every number goes back to the upper layer and slides 200
				// ms to its home corner.
				if (overlapNumView == null) {
					this.isMovingNumViewTag = -1;
					this.hiddenMainPlayViewMask();
					this.mainPlayViewBelow.removeAllViews();
					this.mainPlayViewAbove.removeAllViews();
					for (int i = 0; i < this.roundNumViewArr.size(); i++) {
						final NumView numView = this.roundNumViewArr.get(i);
						this.mainPlayViewAbove.addView(numView);
						numView.setStatu(1);
						Point centerPoint = this.myFunc.center(numView);
						final Point newCenterPoint = this.getNumViewCenterPoint(Integer.parseInt(numView.getTag().toString()));
						TranslateAnimation translateAnimation = new TranslateAnimation(0, newCenterPoint.x - centerPoint.x, 0, newCenterPoint.y - centerPoint.y);
						translateAnimation.setDuration(200);
						translateAnimation.setInterpolator(new DecelerateInterpolator());
						translateAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							// A TranslateAnimation moves only the drawing, so the real position is
							// set when it ends.
							public void onAnimationEnd(Animation animation) {
								numView.clearAnimation();
								myFunc.setCenter(numView, newCenterPoint);
							}
						});
						numView.startAnimation(translateAnimation);
					}
				} else {
					this.showMainPlayViewMask();
					Point centerPoint = this.myFunc.center(moveNumView);
					final Point newCenterPoint = this.getNumViewCenterPoint(Integer.parseInt(overlapNumView.getTag().toString()));
					TranslateAnimation translateAnimation = new TranslateAnimation(0, newCenterPoint.x - centerPoint.x, 0, newCenterPoint.y - centerPoint.y);
					translateAnimation.setDuration(200);
					translateAnimation.setInterpolator(new DecelerateInterpolator());
					translateAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							moveNumView.clearAnimation();
							myFunc.setCenter(moveNumView, newCenterPoint);
							// Clicks on the dragged view are off until the result buttons finish
							// sliding out.
							moveNumView.setClickable(false);

							// Views are cleared and rebuilt so the result buttons go in first and
							// the dragged view is added last, above them.
							mainPlayViewAbove.removeAllViews();
							ArrayList<Hashtable<String, Object>> subNumArr = getSubNumArr(overlapNumView, moveNumView);
							currentSubNumArr.clear();
							for (int i = 0; i < subNumArr.size(); i++) {
								currentSubNumArr.add(subNumArr.get(i));
								final Hashtable<String, Object> subNumDic = subNumArr.get(i);
								final SubNumView subNumView = (SubNumView) subNumDic.get("SubNumBtn");
								mainPlayViewAbove.addView(subNumView);
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										myFunc.setCenter(subNumView, myFunc.center(subNumView));
										Point subNumViewCenterPoint = myFunc.center(subNumView);
										// The fan target comes from getSubNumArr's stored
										// coordinates; each button starts at the dragged view's
										// center and slides there over 200 ms.
										final Point subNumViewNewCenterPoint = new Point(Integer.parseInt(subNumDic.get("SubNumBtnFrameX").toString()), Integer.parseInt(subNumDic.get("SubNumBtnFrameY").toString()));
										TranslateAnimation translateAnimation = new TranslateAnimation(0, subNumViewNewCenterPoint.x - subNumViewCenterPoint.x, 0, subNumViewNewCenterPoint.y - subNumViewCenterPoint.y);
										translateAnimation.setInterpolator(new DecelerateInterpolator());
										translateAnimation.setDuration(200);
										translateAnimation.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
											}
											public void onAnimationEnd(Animation animation) {
												subNumView.clearAnimation();
												myFunc.setCenter(subNumView, subNumViewNewCenterPoint);

												// Each button's finishing animation re-enables the
												// dragged view.
												moveNumView.setClickable(true);
											}
										});
										subNumView.startAnimation(translateAnimation);
									}
								});
							}
							mainPlayViewAbove.addView(moveNumView);
							myFunc.playSound(mContext, 3);
						}
					});
					moveNumView.startAnimation(translateAnimation);
				}
			}
		}
	}

	/**
	 * Returns the first other number whose center is within 2r (90 dp) of the dragged view's
	 * center, in roundNumViewArr order, or null when none is or the argument is null. Example at
	 * one pixel per dp: centers (100,100) and (160,160) are about 84.9 apart, so they overlap.
	 */
	public NumView getOverlapNumView(NumView moveNumView) {
		if (moveNumView != null) {
			double r = myFunc.dip2px(mContext, 45);
			Point moveNumViewCenter = myFunc.center(moveNumView);

			for (int i = 0; i < this.roundNumViewArr.size(); i++) {
				NumView numView = this.roundNumViewArr.get(i);
				Point numViewCenter = myFunc.center(numView);
				if (numView.getTag().equals(moveNumView.getTag()) == false) {
					double distance = Math.sqrt(Math.pow(moveNumViewCenter.x - numViewCenter.x, 2) + Math.pow(moveNumViewCenter.y - numViewCenter.y, 2));
					if (distance <= 2 * r) {
						return numView;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Makes the mask visible and fades it in over 200 ms; does nothing if it is already visible.
	 */
	public void showMainPlayViewMask() {
		if (this.mainPlayViewMask.getVisibility() != View.VISIBLE) {
			this.mainPlayViewMask.setVisibility(View.VISIBLE);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setDuration(200);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					mainPlayViewMask.clearAnimation();
					
					// If the mask is no longer visible when the fade ends, this method runs again
					// to show it.
					if (mainPlayViewMask.getVisibility() != View.VISIBLE) {
	                    showMainPlayViewMask();
					}
				}
			});
			this.mainPlayViewMask.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Fades the mask out over 200 ms and sets GONE only when the fade ends; does nothing if it is
	 * not visible.
	 */
	public void hiddenMainPlayViewMask() {
		if (this.mainPlayViewMask.getVisibility() == View.VISIBLE) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setDuration(200);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mainPlayViewMask.clearAnimation();
					mainPlayViewMask.setVisibility(View.GONE);
				}
			});
			this.mainPlayViewMask.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Builds one result button per entry of getNewNumDic24, which maps result strings to step
	 * strings, in the order from orderNewNumDic24. An empty map gives an empty list.
	 */
	public ArrayList<Hashtable<String, Object>> getSubNumArr(NumView overlapNumView, NumView moveNumView) {
		ArrayList<Hashtable<String, Object>> subNumArr = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, String> newNumDic = myFunc.getNewNumDic24(overlapNumView.getNum(), moveNumView.getNum());
		if (newNumDic.size() > 0) {
			ArrayList<String> newNumDicOrderKey = myFunc.orderNewNumDic24(newNumDic);

			float subNumR = myFunc.dip2px(mContext, 100);
			// Both arrays are indexed by the number of results: 2 starts at 157°, 3 at 120°, 4 at
			// 80°, each spaced 45°.
			int[] startAngleArr = new int[] { 0, 0, 157, 120, 80 };
			int[] addAngleArr = new int[] { 0, 0, 45, 45, 45 };
			for (int i = 0; i < newNumDicOrderKey.size(); i++) {
				Hashtable<String, Object> subNumDic = new Hashtable<String, Object>();
				String stepStr = newNumDic.get(newNumDicOrderKey.get(i));

				SubNumView subNumView = new SubNumView(mContext);
				subNumView.setTag(i);
				subNumView.setClickable(true);
				// Buttons start at the dragged view's center so handlePan can slide them outward.
				myFunc.setCenter(subNumView, myFunc.center(moveNumView));
				// The operator marker in the step string picks the button style: |A| 1, |S| 2, |M|
				// 3, |D| 4.
				if (stepStr.indexOf("|A|") != -1) {
					subNumView.setStatu(1);
				} else if (stepStr.indexOf("|S|") != -1) {
					subNumView.setStatu(2);
				} else if (stepStr.indexOf("|M|") != -1) {
					subNumView.setStatu(3);
				} else if (stepStr.indexOf("|D|") != -1) {
					subNumView.setStatu(4);
				}
				// Keys must parse as integers because they become the button's number.
				subNumView.setNum(Integer.parseInt(newNumDicOrderKey.get(i)));
				subNumView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						subNumBtnClick(v);
					}
				});
				subNumDic.put("SubNum", newNumDicOrderKey.get(i));
				subNumDic.put("SubNumStep", stepStr);
				subNumDic.put("SubNumBtn", subNumView);

				Point moveNumViewCenter = myFunc.center(moveNumView);
				Point overlapNumViewCenter = myFunc.center(overlapNumView);
				int mainPlayViewAboveWidth = myFunc.width(mainPlayViewAbove);
				int mainPlayViewAboveHeight = myFunc.height(mainPlayViewAbove);
				int startAngel = startAngleArr[newNumDicOrderKey.size()];
				int addAngel = addAngleArr[newNumDicOrderKey.size()];
				int finalAngel = startAngel + addAngel * i;
				// For a target in the upper half the angles run in reverse order, so the button
				// order mirrors along with the vertical flip below.
				if (overlapNumViewCenter.y < (mainPlayViewAboveHeight / 2)) {
					finalAngel = startAngel + ((newNumDicOrderKey.size() - 1 - i) * addAngel);
				}

				// Reduces the angle to its offset from the horizontal axis: 120 gives 60, 210
				// gives 30, 300 gives 60.
				int validAngel = finalAngel;
				if (validAngel < 90) {
					validAngel = finalAngel; // 0-90
				} else if (validAngel < 180) {
					validAngel = 180 - finalAngel; // 90-180
				} else if (validAngel < 270) {
					validAngel = finalAngel % 180; // 180-270
				} else {
					validAngel = 180 - finalAngel % 180; // 270-360
				}
				// Zero is raised to 1 so the divisor 180f / validAngel stays finite.
				if (validAngel == 0) {
					validAngel = 1;
				}
				// Math.PI / (180f / a) is a·π/180, the angle in radians; each button is subNumR
				// (100 dp) from the center.
				double x = Math.cos(Math.PI / (180f / validAngel)) * subNumR;
				double y = Math.sin(Math.PI / (180f / validAngel)) * subNumR;
				// Sign rules: left for angles under 90 or over 270, and up (negative screen y)
				// under 180. Example with radius 100: 120° gives (+50, -86.6).
				if (finalAngel < 90 || finalAngel > 270) {
					x *= -1;
				}
				if (finalAngel < 180) {
					y *= -1;
				}
				// Mirrors the fan horizontally for a target in the right half and vertically for
				// one in the upper half, so it opens toward the board center.
				if (overlapNumViewCenter.x > (mainPlayViewAboveWidth / 2)) {
					x *= -1;
				}
				if (overlapNumViewCenter.y < (mainPlayViewAboveHeight / 2)) {
					y *= -1;
				}
				subNumDic.put("SubNumBtnFrameX", (int) (moveNumViewCenter.x + x));
				subNumDic.put("SubNumBtnFrameY", (int) (moveNumViewCenter.y + y));
				
				subNumArr.add(subNumDic);
			}
		}

		return subNumArr;
	}

	/**
	 * Applies the chosen result: every result button slides back into the dragged view, and after
	 * the last one ends the pair is merged into the target.
	 */
	public void subNumBtnClick(View view) {
		if (view.isClickable()) {
			myFunc.playSound(mContext, 2);
			
			final SubNumView senderBtn = (SubNumView) view;

			NumView moveNumView = null;
			for (int i = 0; i < this.roundNumViewArr.size(); i++) {
				NumView numView = this.roundNumViewArr.get(i);
				// The dragged view is found by isMovingNumViewTag, because tags are corner
				// indices, not list positions.
				if (Integer.parseInt(numView.getTag().toString()) == this.isMovingNumViewTag) {
					moveNumView = numView;
					break;
				}
			}
			// The dragged view sits on the target's center, so the overlap search finds that
			// target again.
			final NumView overlapNumView = this.getOverlapNumView(moveNumView);
			if (overlapNumView != null) {
				moveNumView.setClickable(false);
				for (int i = 0; i < this.currentSubNumArr.size(); i++) {
					// The merge runs once, from the last button's callback; all buttons share the
					// same 200 ms duration.
					final boolean lastAnimation = i == this.currentSubNumArr.size() - 1;
					final SubNumView subNumBtn = (SubNumView) currentSubNumArr.get(i).get("SubNumBtn");
					subNumBtn.setClickable(false);
					Point centerPoint = this.myFunc.center(subNumBtn);
					final Point newCenterPoint = this.myFunc.center(moveNumView);
					TranslateAnimation translateAnimation = new TranslateAnimation(0, newCenterPoint.x - centerPoint.x, 0, newCenterPoint.y - centerPoint.y);
					translateAnimation.setInterpolator(new DecelerateInterpolator());
					translateAnimation.setDuration(200);
					translateAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							subNumBtn.clearAnimation();
							myFunc.setCenter(subNumBtn, newCenterPoint);
							subNumBtn.setClickable(true);
							if (lastAnimation) {
								hiddenMainPlayViewMask();
								// Posted, so the view tree is rebuilt after the animation callback
								// returns.
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										mainPlayViewAbove.removeAllViews();
										for (int j = 0; j < roundNumViewArr.size(); j++) {
											NumView numView = roundNumViewArr.get(j);
											if (Integer.parseInt(numView.getTag().toString()) == isMovingNumViewTag) {
												roundNumViewArr.remove(j);
												break;
											}
										}
										// The target keeps its corner and takes the chosen value,
										// and the dragged view drops out of play.
										overlapNumView.setNum(senderBtn.getNum());
										overlapNumView.setStatu(1);
										overlapNumView.invalidate();
										mainPlayViewBelow.removeAllViews();
										for (int j = 0; j < roundNumViewArr.size(); j++) {
											NumView numView = roundNumViewArr.get(j);
											mainPlayViewAbove.addView(numView);
											numView.setStatu(1);
										}
										dashLineView.drawDashLine(roundNumViewArr);
										isMovingNumViewTag = -1;
										// The sender's tag is its index in currentSubNumArr, which
										// selects the step string to record.
										currentStepArr.add((String) currentSubNumArr.get(Integer.parseInt(senderBtn.getTag().toString())).get("SubNumStep"));
										currentSubNumArr.clear();
										checkFinalResult();
									}
								});
							}
						}
					});
					subNumBtn.startAnimation(translateAnimation);
				}
			}
		}
	}

	public void checkFinalResult() {
		checkFinalResult(false);
	}

	/**
	 * Decides whether the round is solved: one number left whose last step's field 3 is 24, or two
	 * left that getNewNumDic24 can combine into "24", in which case that step is appended. Three
	 * or four numbers never count.
	 */
	public void checkFinalResult(boolean ifForceShow) {
		boolean checkResult = false;
		if (this.roundNumViewArr.size() == 1 && Integer.parseInt(this.currentStepArr.get(this.currentStepArr.size() - 1).split("\\|")[3]) == 24) {
			checkResult = true;
		}
		if (this.roundNumViewArr.size() == 2) {
			NumView numViewA = this.roundNumViewArr.get(0);
			NumView numViewB = this.roundNumViewArr.get(1);
			Hashtable<String, String> newNumDic = myFunc.getNewNumDic24(numViewA.getNum(), numViewB.getNum());
			if (newNumDic.containsKey("24")) {
				this.currentStepArr.add(newNumDic.get("24"));
				checkResult = true;
			}
		}
		if (checkResult) {
			// The countdown's times are read before it is stopped.
			int costTime = this.countDownView.getCostTime();
			int leftTime = this.countDownView.getLeftTime();

			this.currentRoundCount++;
			this.currentCostTime += costTime;
			this.currentScore += leftTime;
			this.countDownView.stop();

			ContentValues rowConfig = this.config.detail();
			// A new best is saved with its round count, total time and date, and only then
			// submitted.
			if(this.currentScore > rowConfig.getAsInteger("BestScore")){
				ContentValues infoDic = new ContentValues();
				infoDic.put("BestScore", this.currentScore);
				infoDic.put("RoundCount", this.currentRoundCount);
				infoDic.put("CostTime", this.currentCostTime);
				infoDic.put("PlayDate", myFunc.getNowDateStr());
				this.config.change(infoDic);
				
				wirteBoardsScore(this.currentScore);
			}

			// Shows the full solution built from the starting numbers and recorded steps, the
			// points gained and the running score.
			this.resultViewStep.setText(myFunc.cString(myFunc.replaceStep24(myFunc.formatStep24(this.roundNumArr, this.currentStepArr)), " = 24"));
			this.resultViewScroeView.setText(myFunc.cString("+", leftTime));
			this.resultViewCurrentScroe.setText(myFunc.cString("", this.currentScore));
			
			this.exchangeScene(this.resultView);
		} else if(ifForceShow) {
			Intent intent = new Intent(this, SceneFaild.class);
			intent.putExtra("RoundNumArr", this.roundNumArr);
			intent.putExtra("CurrentScore", myFunc.cString(this.currentScore, ""));
			intent.putExtra("CurrentRoundCount", myFunc.cString(this.currentRoundCount, ""));
			startScene(SceneFaild.class, intent);
		}
	}

	/**
	 * Submits right away when a name of two or more characters is stored; otherwise asks for one
	 * first. Cancel or a one-character entry saves nothing and submits nothing.
	 */
	public void wirteBoardsScore(final int score) {
		ContentValues rowConfig = this.config.detail();
		if (rowConfig.getAsString("Name").length() <= 1) {
            final EditText nameEditText = new EditText(mContext);
            new AlertDialog.Builder(mContext).setTitle(this.getResources().getString(R.string.InputNickName)).setIcon(android.R.drawable.ic_dialog_info).setView(nameEditText)
                .setPositiveButton(this.getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (nameEditText.getText().toString().length() > 1) {
						ContentValues updateContentValues = new ContentValues();
						updateContentValues.put("Name", nameEditText.getText().toString());
				        config.change(updateContentValues);
						submitBoardsScore(score);
					}

				}
            }).setNegativeButton(this.getResources().getString(R.string.Cancel), null).show();
		} else {
			submitBoardsScore(score);
		}
	}

	public void submitBoardsScore(int score) {
		// Sends the device identifier from getMyUUID, the score and the stored name as query
		// parameters.
		ContentValues rowConfig = this.config.detail();
		// the nickname is user input, so it is encoded before going into the query string
		String url = "http://game-scores.example/api/ScoreUpdate.php?Sign=" + myFunc.getMyUUID(this.mContext) + "&Score=" + score + "&Name=" + Uri.encode(rowConfig.getAsString("Name"));
		GalHttpRequest request = GalHttpRequest.requestWithURL(this, url);
		request.setListener(new GalHttpRequest.GalHttpRequestListener() {
			@Override
			public void loadFinished(final InputStream is, boolean fromCache) {
				myHandler.post(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void loadFailed(HttpResponse respone, InputStream cacheInputStream) {
			}
		});
		request.startAsynchronous();
	}

	/**
	 * initData deals new numbers and restarts the countdown; exchangeScene then redraws the same
	 * set when it switches back to the board.
	 */
	public void nextRoundBtnClick(View view) {
		myFunc.playSound(mContext, 2);
		this.initData();
		this.exchangeScene(this.mainPlayViewAbove);
	}

	/**
	 * Switches between the board and the result panel. Each branch starts with a zero-length
	 * fade-out whose end callback serves as the start hook, and fillAfter holds the hidden state
	 * until the next animation replaces it.
	 */
	public void exchangeScene(View view) {
		// Board branch: shows the board views and redraws, fades the result panel out over 200 ms
		// and hides it, then fades the board views in over 300 ms.
		if (view.equals(this.mainPlayViewAbove)) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					mainPlayViewAbove.setVisibility(View.VISIBLE);
					dashLineView.setVisibility(View.VISIBLE);
					mainOPView.setVisibility(View.VISIBLE);
					drawNum();
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setDuration(200);
					alphaAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							resultView.clearAnimation();
							resultView.setVisibility(View.GONE);
							AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
							alphaAnimation.setDuration(300);
							alphaAnimation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								public void onAnimationEnd(Animation animation) {
									mainPlayViewAbove.clearAnimation();
									dashLineView.clearAnimation();
									resultView.clearAnimation();
								}
							});
							mainPlayViewAbove.startAnimation(alphaAnimation);
							dashLineView.startAnimation(alphaAnimation);
							mainOPView.startAnimation(alphaAnimation);
						}
					});
					resultView.startAnimation(alphaAnimation);
				}
			});
			mainPlayViewAbove.startAnimation(alphaAnimation);
			dashLineView.startAnimation(alphaAnimation);
			mainOPView.startAnimation(alphaAnimation);
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					resultView.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setDuration(200);
					alphaAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							mainPlayViewAbove.clearAnimation();
							dashLineView.clearAnimation();
							mainOPView.clearAnimation();
							mainPlayViewAbove.setVisibility(View.GONE);
							dashLineView.setVisibility(View.GONE);
							mainOPView.setVisibility(View.GONE);
							AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
							alphaAnimation.setDuration(300);
							alphaAnimation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								public void onAnimationEnd(Animation animation) {
									resultView.clearAnimation();
								}
							});
							resultView.startAnimation(alphaAnimation);
						}
					});
					mainPlayViewAbove.startAnimation(alphaAnimation);
					dashLineView.startAnimation(alphaAnimation);
					mainOPView.startAnimation(alphaAnimation);
				}
			});
			resultView.startAnimation(alphaAnimation);
		}
	}

	public void showHelpBtnClick(View view){
		myFunc.playSound(mContext, 2);
		this.showHelpView(true);
	}
	
	public void hiddenHelpBtnClick(View view){
		myFunc.playSound(mContext, 2);
		this.showHelpView(false);
	}
	
	/**
	 * Shows the help panel with a zero-length start hook and then a 400 ms fade-in, or hides it
	 * with a 400 ms fade-out and then GONE; each branch does nothing when the panel is already in
	 * that state.
	 */
	public void showHelpView(boolean isShow){
		if(isShow){
			if(this.helpView.getVisibility() != View.VISIBLE){
				AlphaAnimation helpViewAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				helpViewAlphaAnimation.setDuration(0);
				helpViewAlphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						helpView.setVisibility(View.VISIBLE);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(400);
						alphaAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							public void onAnimationEnd(Animation animation) {
								helpView.clearAnimation();
							}
						});
						helpView.startAnimation(alphaAnimation);
					}
				});
				helpView.startAnimation(helpViewAlphaAnimation);
			}
		}
		else{
			if(this.helpView.getVisibility() != View.GONE){
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(400);
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						helpView.setVisibility(View.GONE);
						helpView.clearAnimation();
					}
				});
				helpView.startAnimation(alphaAnimation);
			}
		}
	}
}
