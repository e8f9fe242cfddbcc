/*
 * Main menu: it loads sounds, shows the sound toggle from Config and links buttons to play, score,
 * board and sound actions. After the first layout, startEnterAnim hides the buttons and logo. On
 * the first visit while the process runs, it first shows an intro panel that fades out, then sets
 * the static MyFunction.isShowEnter flag. enterAnimation then slides the logo up from below the
 * parent's bottom edge and fades the buttons in. Play and score use startScene, which fades the
 * view out before switching, while the board opens on top with its own transition. A double press
 * of Back ends the process.
 */
package bkp.game3824;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bkp.game3824.inc.MyFunction;
import bkp.game3824.inc.MyHandler;
import bkp.game3824.mode.Config;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/*游戏主菜单*/
@SuppressWarnings("deprecation")
public class SceneMenu extends Activity{
	
	private long exitTime = 0;
	
	private Context mContext;
	
    private MyFunction myFunc;
    private MyHandler myHandler;
	
    private Config config;
    
	private Button mainMenuBtn1;
	private Button mainMenuBtn2;
	private Button mainMenuBoardBtn;
	private Button mainMenuSoundBtn;
	
	private RelativeLayout mainMenuCenterLogo;
	private TextView mainMenuCopyRight;
	
	private RelativeLayout enterContent = null;

	private View mainView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scene_menu);
		
		//UMeng版本更新
		UmengUpdateAgent.update(this);
        
		mContext = this;
		
		myFunc = new MyFunction();
		myHandler = new MyHandler();
		
		config = new Config(mContext);
		
		mainView = findViewById(R.id.MainView);
		
		mainMenuBoardBtn = (Button)findViewById(R.id.MainMenuBoardBtn);
		mainMenuSoundBtn = (Button)findViewById(R.id.MainMenuSoundBtn);
		mainMenuBtn1 = (Button)findViewById(R.id.MainMenuBtn1);
		mainMenuBtn2 = (Button)findViewById(R.id.MainMenuBtn2);
		mainMenuCenterLogo = (RelativeLayout)findViewById(R.id.MainMenuCenterLogo);
		mainMenuCopyRight = (TextView)findViewById(R.id.MainMenuCopyRight);
		enterContent = (RelativeLayout)findViewById(R.id.EnterContent);
		
		//加载音效
		myFunc.loadSound(mContext);
		
		//Setting sound Btn Select
		ContentValues row_config = config.detail();
		// The toggle is shown as selected only when SoundOpen is stored as 1.
		mainMenuSoundBtn.setSelected(row_config.getAsInteger("SoundOpen")==1?true:false);
		
		//Bind Btn Listener
		mainMenuBoardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				boardBtnClick(v);
			}
		});
		
		mainMenuSoundBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundBtnClick(v);
			}
		});
		
		mainMenuBtn1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				playBtnClick(v);
			}
		});
		
		mainMenuBtn2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				scoreBtnClick(v);
			}
		});
		
		// Once the intro has been shown during this process, the panel is hidden at once, so later
		// visits skip it.
		if(MyFunction.isShowEnter){
			enterContent.setVisibility(View.GONE);
		}
		
		ViewTreeObserver vto = mainView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {  
			public void onGlobalLayout(){
				// The listener removes itself so the entry animation runs only once, after the
				// views have their final positions, which enterAnimation reads.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				startEnterAnim();
			}  
		});
    }

	public void startEnterAnim(){
		try{
			AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
			mAlphaAnimation.setDuration(0);
			mAlphaAnimation.setFillAfter(true);
			mainMenuBoardBtn.startAnimation(mAlphaAnimation);
			mainMenuSoundBtn.startAnimation(mAlphaAnimation);
			mainMenuBtn1.startAnimation(mAlphaAnimation);
			mainMenuBtn2.startAnimation(mAlphaAnimation);
			mainMenuCopyRight.startAnimation(mAlphaAnimation);
			mainMenuCenterLogo.startAnimation(mAlphaAnimation);
			
			if(MyFunction.isShowEnter){
				enterAnimation();
			}else{
				enterContent.setVisibility(View.VISIBLE);
				
				// With an offset of 2500 ms and a duration of 500 ms, the intro panel stays
				// visible for 2.5 s, fades out over the next 0.5 s, and enterAnimation starts at
				// about 3 s.
				AlphaAnimation enterAlphaAnimation = new AlphaAnimation(1, 0);
				enterAlphaAnimation.setFillAfter(true);
				enterAlphaAnimation.setDuration(500);
				enterAlphaAnimation.setStartOffset(2500);
				
				enterContent.setAnimation(enterAlphaAnimation);
				enterAlphaAnimation.start();
				enterAlphaAnimation.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation arg0) {
						// The flag is set only after the intro finishes, so leaving before then
						// shows the intro again on the next visit.
						MyFunction.isShowEnter = true;
						enterAnimation();
					}
					public void onAnimationRepeat(Animation arg0) {
					}
					public void onAnimationStart(Animation arg0) {
					}
				});
			}
		}catch(Exception e){
		}
	}
	
	public void enterAnimation(){
		// Clearing removes the fill-after hide from startEnterAnim, so the logo is visible for its
		// slide.
		mainMenuCenterLogo.clearAnimation();
		View view = (View) mainMenuCenterLogo.getParent();
		final int last_top = mainMenuCenterLogo.getTop();
		// The logo is placed just below the parent's bottom edge. For example, with a parent
		// height of 800, a top of 300 and a logo height of 100, it is laid out at 800 to 900.
		mainMenuCenterLogo.layout(mainMenuCenterLogo.getLeft(), view.getHeight(), mainMenuCenterLogo.getRight(), view.getHeight() + mainMenuCenterLogo.getHeight());
		
		// The vertical offset is the original top minus the new top; in the example, 300 − 800 =
		// −500 moves the logo 500 pixels up to where it started.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, last_top - mainMenuCenterLogo.getTop());
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation){
			}
			
			public void onAnimationRepeat(Animation animation){
			}
			
			public void onAnimationEnd(Animation animation){
				mainMenuCenterLogo.clearAnimation();
				// After the slide, the logo is laid out again at its original top, so its real
				// position matches the place where the animation ended.
				mainMenuCenterLogo.layout(mainMenuCenterLogo.getLeft(), last_top, mainMenuCenterLogo.getRight(), last_top + mainMenuCenterLogo.getHeight());
			}
		});
		mainMenuCenterLogo.startAnimation(translateAnimation);
		
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
		mAlphaAnimation.setDuration(300);
		// The 400 ms offset matches the logo slide, so the buttons fade in only after the logo
		// arrives.
		mAlphaAnimation.setStartOffset(400);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {	
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished fade leaves the views in their normal visible state; the
				// logo is not in this list because its hide was already cleared.
				mainMenuBoardBtn.clearAnimation();
				mainMenuSoundBtn.clearAnimation();
				mainMenuBtn1.clearAnimation();
				mainMenuBtn2.clearAnimation();
				mainMenuCopyRight.clearAnimation();
			}
		});
		mainMenuBoardBtn.startAnimation(mAlphaAnimation);
		mainMenuSoundBtn.startAnimation(mAlphaAnimation);
		mainMenuBtn1.startAnimation(mAlphaAnimation);
		mainMenuBtn2.startAnimation(mAlphaAnimation);
		mainMenuCopyRight.startAnimation(mAlphaAnimation);
	}
	
	public long exitAnimation(){
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
		mAlphaAnimation.setDuration(500);
		// Fill-after keeps the menu transparent until startScene's delayed switch happens, 500 ms
		// later.
		mAlphaAnimation.setFillAfter(true);
		mainView.startAnimation(mAlphaAnimation);
		
		return mAlphaAnimation.getDuration();
	}
	
	public void startScene(final Class<?> mClass){
		// The delay equals the exit fade's duration, so the next activity starts only after the
		// menu has faded, and startActivity(Class) then finishes the menu.
		myHandler.postDelayed(new Runnable() {
			public void run(){
				startActivity(mClass);
			}
		}, exitAnimation());
	}
	
	public void startActivity(Class<?> mClass){
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
		finish();
	}
	
	public void onResume() {
	    super.onResume();
	    
	    MobclickAgent.onResume(this);
	}
	
	public void onPause() {
	    super.onPause();
	    
	    MobclickAgent.onPause(this);
	}
	
	//主菜单：“排行榜”按钮点击事件
	public void boardBtnClick(View view){
		if(myFunc.isFastDoubleClick()==false){
			myFunc.playSound(mContext, 2);
			
			// The board opens immediately, without the exit fade and without finishing the menu,
			// so its returnMenu leads back to a menu screen.
			Intent intent = new Intent(this, SceneBoard.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.bottom_enter, R.anim.hold_exit);
		}
	}
	
	//主菜单：“声音”按钮点击事件
	public void soundBtnClick(View view){
		if(myFunc.isFastDoubleClick()==false){
			ContentValues row_config = config.detail();
			
			ContentValues values = new ContentValues();
			
			// The setting toggles between 1 and 0, and the button's selected state is updated to
			// match the new value.
			if(row_config.getAsInteger("SoundOpen") == 1){
				values.put("SoundOpen", 0);
				mainMenuSoundBtn.setSelected(false);
			}else{
				values.put("SoundOpen", 1);
				mainMenuSoundBtn.setSelected(true);
			}
			
			// Only SoundOpen is placed in the values given to change, and it is stored before the
			// click sound is played.
			config.change(values);
			
			myFunc.playSound(mContext, 1);
		}
	}
	
	//主菜单：“开始游戏”按钮点击事件
	public void playBtnClick(View view){
		if(myFunc.isFastDoubleClick()==false){
			myFunc.playSound(mContext, 2);

			startScene(ScenePlay.class);
		}
	}
	
	//主菜单：积分按钮点击事件
	public void scoreBtnClick(View view){
		if(myFunc.isFastDoubleClick()==false){
			myFunc.playSound(mContext, 2);

			startScene(SceneScore.class);
		}
	}
	
    //捕获Back事件
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean done = true;
        
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            // As on the other screens, the first press only shows a hint; a second press within
            // 2000 ms ends the app instead of returning to another screen.
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), R.string.PressToExit, Toast.LENGTH_SHORT).show();                
                exitTime = System.currentTimeMillis();
            }else{
                finish();
                // After finish, System.exit(0) ends the whole process, which also clears the
                // static isShowEnter flag, so the intro plays again on the next launch.
                System.exit(0);
            }
        }else{
            done = super.onKeyDown(keyCode, event);
        }
        
        return done;
    }
}
