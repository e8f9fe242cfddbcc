/*
 * Shows the stored best result after a game and lets the player go back to the menu or share the
 * result. onCreate reads one row from Config, fills the labels, and fades the main view in after
 * its first layout. Leaving the screen always goes through startScene, which fades the view out
 * and starts the next activity once the fade's duration has passed, then finishes this one.
 * Sharing saves a snapshot of the main view as a PNG, gives it and a text to the Umeng share
 * controller, and opens the share panel. onActivityResult passes sign-in results back to that same
 * controller.
 */
package bkp.game3824;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bkp.game3824.inc.ImageButton;
import bkp.game3824.inc.MyFunction;
import bkp.game3824.inc.MyHandler;
import bkp.game3824.mode.Config;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.FileOutputStream;

public class SceneScore extends Activity {

	private Context		 mContext;
	/**
	 * Time of the last Back press that showed the hint; 0 means no second press is pending.
	 */
	private long 		 exitTime = 0;
	private MyFunction   myFunc;
	private MyHandler	 myHandler;
	private Config	     config;
	
	// 主VIEW
	private RelativeLayout mainView;
			
	private TextView bestScoreLabel;
	private TextView roundCountLabel;
	private TextView costTimeLabel;
	private TextView dateLabel;
	
	private ImageButton backMenuBtn;
	private ImageButton shareBtn;
	
	/**
	 * The one Umeng social service for this screen, used both to open the share panel and to route
	 * SSO results in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_score);        
        
        mContext = this;
		myFunc = new MyFunction();
		myHandler = new MyHandler();
		config = new Config(mContext);
        
		// 获取主VIEW
        mainView = (RelativeLayout) findViewById(R.id.MainView);
        
		bestScoreLabel = (TextView) findViewById(R.id.BestScoreLabel);
		roundCountLabel = (TextView) findViewById(R.id.RoundCountLabel);
		costTimeLabel = (TextView) findViewById(R.id.CostTimeLabel);
		dateLabel = (TextView) findViewById(R.id.DateLabel);
        
        // 数据初始化
        ContentValues rowConfig = config.detail();
        
        // 数字字体
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/num.ttf");
		bestScoreLabel.setTypeface(typeFace);
		
		bestScoreLabel.setText(rowConfig.getAsString("BestScore"));
		// Each X in the resource string is replaced with the stored value, so the counts come from
		// Config rather than from the layout.
		roundCountLabel.setText(getResources().getString(R.string.ScoreRoundCount).replace("X", rowConfig.getAsString("RoundCount")));
		costTimeLabel.setText(getResources().getString(R.string.ScoreCostTime).replace("X", rowConfig.getAsString("CostTime")));
		String playDate = myFunc.getNowDateStr();
		// A stored date of four characters or fewer counts as unset, and today's date is shown
		// instead; getAsString must not return null here, or length() throws.
		if (rowConfig.getAsString("PlayDate").length() > 4) {
			playDate = rowConfig.getAsString("PlayDate");
		}
		dateLabel.setText(playDate);
		
		ViewTreeObserver vto = mainView.getViewTreeObserver();  
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override  
			public void onGlobalLayout() {
				// The listener removes itself first so the fade does not replay on every later
				// layout pass; waiting for layout means the view is measured before it animates.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				enterAnimation();  
			}  
		}); 
        
    	// [返回菜单] 按钮
        backMenuBtn = (ImageButton) findViewById(R.id.BackMenuBtn);
        backMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is acted on only when isFastDoubleClick returns false.
				if (! myFunc.isFastDoubleClick()) {
					myFunc.playSound(mContext, 2);
					startScene(SceneMenu.class);
				}
			}
        });
        
        shareBtn = (ImageButton) findViewById(R.id.ShareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		if (! myFunc.isFastDoubleClick()) {
        			myFunc.playSound(mContext, 2);
        			shareBtnClick(view);
        		}
        	}
        });
    }
    
	public void enterAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		mainView.startAnimation(alphaAnimation);
	}
    
	/**
	 * Fades the main view out over 500 ms and keeps it transparent afterwards through
	 * setFillAfter; the returned duration is the delay that startScene waits.
	 */
	public long exitAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		mainView.startAnimation(alphaAnimation);
		
		return alphaAnimation.getDuration();
	}
	
	/**
	 * The switch waits for the exit fade, so the next activity appears only once the view is fully
	 * transparent: posted at 0 ms, it starts at 500 ms.
	 */
	public void startScene(final Class<?> sceneClass) {
		myHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(sceneClass);
			}
		}, exitAnimation());
	}
	
	/**
	 * Overload taking a class; finishing this activity after starting the next one keeps the score
	 * screen out of the back stack.
	 */
	public void startActivity(Class<?> sceneClass) {
		Intent intent = new Intent(SceneScore.this, sceneClass);
		startActivity(intent);
		
		SceneScore.this.finish();
	}
    
    @Override  
    public void onResume() {  
        super.onResume();  
        // The paired onResume and onPause calls let Umeng analytics time the session on this
        // screen.
        MobclickAgent.onResume(this);
    }  
    @Override  
    public void onPause() {  
        super.onPause();       
        MobclickAgent.onPause(this);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back must be pressed twice within 2000 ms to leave: a press at 10,000 ms shows the
			// hint, a second press at 11,500 ms goes to the menu, and a second press at 12,500 ms
			// only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.PressToMenu, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Resetting to 0 makes the next Back press start a fresh two-press cycle.
				exitTime = 0;
				startScene(SceneMenu.class);
			}

			// Back is always consumed here, so the default handling that would finish the activity
			// does not run.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
    public void shareBtnClick(View view){
    	// 读取配置
        ContentValues rowConfig = config.detail();
        
		// Fixed file under the data directory, named after the package; each share writes over the
		// previous snapshot.
		String path = "/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"+ mContext.getPackageName() +"/share.png";

		// The drawing cache gives a bitmap of the main view as it is drawn now, labels included;
		// if it is null, nothing is shared and no message appears.
		mainView.setDrawingCacheEnabled(true);
		mainView.buildDrawingCache();
		Bitmap bitmap = mainView.getDrawingCache();
		if(bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				
				String shareInfo = myFunc.cString(
					getResources().getString(R.string.ShareInfo).replace("X", rowConfig.getAsString("RoundCount")).replace("Y", rowConfig.getAsString("BestScore")),
					getResources().getString(R.string.ShareUrl)
				);
		    	
				mController.setShareContent(shareInfo);
			    // The image is read back from the file just written, so a failed write ends up in
			    // the catch below.
			    mController.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(path)));
			    
			    // 添加微信平台
			    String appID = "YOUR_WX_APP_ID";
			    String contentUrl = getResources().getString(R.string.ShareUrl);
			    
			    mController.getConfig().supportWXPlatform(this, appID, contentUrl).setWXTitle("3824");
			    
			    // 支持微信朋友圈
			    mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl).setCircleTitle("3824");
			    
			    mController.openShare(this, false);
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.ShareError, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       
       // Only requests that belong to an SSO handler of the share controller are passed on; all
       // others are ignored.
       UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
       if (ssoHandler != null) {
          ssoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
    }
}
