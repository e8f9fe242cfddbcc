/*
 * Shows the failure screen after a round: a solution for the round's numbers, a random encouraging
 * message, the best score from Config and the score passed in the Intent. The view fades in after
 * its first layout. Every way out (continue, menu, Back) goes through startScene, which fades the
 * view out and, once the fade's duration has passed, starts the next activity and finishes this
 * one. The share button captures the screen to a PNG and hands it with a text to the share
 * controller. onActivityResult forwards login results to that same controller.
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
import java.util.ArrayList;

public class SceneFaild extends Activity{

	private MyFunction myFunc;

	private MyHandler myHandler;

	private RelativeLayout mainView;

	private TextView resultLable;
	private TextView faildTextLable;
	private TextView bestScoreLabel;
	private TextView thisScoreLabel;

	private ImageButton continueBtn;
	private ImageButton backMenuBtn;
	private ImageButton shareBtn;

	private Context mContext;

	private Config config;

	private Intent intent;

	private long exitTime = 0;
	
	/**
	 * The single social share controller is kept as a field so that shareBtnClick configures it
	 * and onActivityResult can later find its SSO handler.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_faild);

		mContext = this;

		myFunc = new MyFunction();

		myHandler = new MyHandler();

		config = new Config(mContext);

		mainView = (RelativeLayout) findViewById(R.id.MainView);

		resultLable = (TextView) findViewById(R.id.ResultLable);
		faildTextLable = (TextView) findViewById(R.id.FaildTextLable);
		bestScoreLabel = (TextView) findViewById(R.id.BestScoreLabel);
		thisScoreLabel = (TextView) findViewById(R.id.ThisScoreLabel);
		
		intent = this.getIntent();
		// The caller must supply RoundNumArr; it feeds check24, and the formatted, replaced result
		// is passed to cString together with " = 24".
		ArrayList<String> roundNumArr = (ArrayList<String>)intent.getSerializableExtra("RoundNumArr");
		
		//运算提示
		resultLable.setText(myFunc.cString(myFunc.replaceStep24(myFunc.formatStep24(roundNumArr, myFunc.check24(roundNumArr))), " = 24"));
		
		//显示鼓励信息
		String[] faildTextArr = getResources().getString(R.string.TrainingFaildText).split("\\|");
		// The bounds 0 and length-1 are passed so the parsed value can index faildTextArr
		// directly; with three messages separated by "|", the range is 0 to 2.
		int randowIndex = Integer.parseInt(myFunc.getRandowNum(1, 0, faildTextArr.length-1, 1, true, false));
		faildTextLable.setText(faildTextArr[randowIndex]);

		ContentValues row_config = config.detail();
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/num.ttf");

		bestScoreLabel.setTypeface(typeFace);
		bestScoreLabel.setText(row_config.getAsString("BestScore"));
		thisScoreLabel.setTypeface(typeFace);
		thisScoreLabel.setText(intent.getStringExtra("CurrentScore"));

		ViewTreeObserver vto = mainView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout(){
				// The listener removes itself first so the fade-in starts only once, after the
				// view has been laid out.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				enterAnimation();
			}
		});

		continueBtn = (ImageButton) findViewById(R.id.ContinueBtn);
		continueBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myFunc.isFastDoubleClick()==false){
					myFunc.playSound(mContext, 2);

					startScene(ScenePlay.class);
				}
			}
		});
		
		backMenuBtn = (ImageButton) findViewById(R.id.BackMenuBtn);
		backMenuBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myFunc.isFastDoubleClick()==false){
					myFunc.playSound(mContext, 2);
					
					startScene(SceneMenu.class);
				}
			}
		});
		
		shareBtn = (ImageButton) findViewById(R.id.ShareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myFunc.isFastDoubleClick()==false){
					myFunc.playSound(mContext, 2);
					
					shareBtnClick(v);
				}
			}
		});
	}

	public void enterAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		mainView.startAnimation(alphaAnimation);
	}

	public long exitAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		// Fill-after keeps the view transparent at the end of the fade, so it does not reappear
		// before the next activity replaces it.
		alphaAnimation.setFillAfter(true);
		mainView.startAnimation(alphaAnimation);

		// The returned 500 ms is used by startScene as the delay, tying the activity switch to the
		// end of the fade.
		return alphaAnimation.getDuration();
	}

	public void startScene(final Class<?> mClass){
		myHandler.postDelayed(new Runnable() {
			public void run(){
				// This calls the Class overload below, not the Intent one, so this screen is
				// finished after the next one starts.
				startActivity(mClass);
			}
		}, exitAnimation());
	}

	public void startActivity(Class<?> mClass){
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back in the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The analytics onResume and onPause calls are paired so each visit to the screen is
		// recorded as one session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean done = true;
		
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			// A single press only shows a hint and stores the time; a second press within 2000 ms
			// fades out to the menu, and exitTime is reset so the cycle starts over.
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), R.string.PressToMenu, Toast.LENGTH_SHORT).show();               
				exitTime = System.currentTimeMillis();
			}else{
				exitTime = 0;
				startScene(SceneMenu.class);
			}
		}else{
			done = super.onKeyDown(keyCode, event);
		}
		
		return done;
	}
	
	public void shareBtnClick(View v){
		String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"+ mContext.getPackageName();
		String fname = path+"/share.png";
		
		// The drawing cache gives a bitmap of the whole result view as shown; when it is null,
		// nothing is written or shared.
		mainView.setDrawingCacheEnabled(true);
		mainView.buildDrawingCache();
		Bitmap bitmap = mainView.getDrawingCache();
		if (bitmap != null){
			try{
				FileOutputStream out = new FileOutputStream(fname);
				// The PNG is written at quality 100 to share.png under the path built above and
				// then read back below to create the share image.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				
				// Every "X" in the ShareInfo text is replaced with the round count and every "Y"
				// with the score, so "X rounds, Y points" with 5 and 120 becomes "5 rounds, 120
				// points". The result is then passed to cString with the share URL.
				mController.setShareContent(myFunc.cString(getResources().getString(R.string.ShareInfo).replace("X", intent.getStringExtra("CurrentRoundCount")).replace("Y", intent.getStringExtra("CurrentScore")), getResources().getString(R.string.ShareUrl)));
				
				UMImage umImage = new UMImage(this, BitmapFactory.decodeFile(fname));		
				mController.setShareMedia(umImage);
				
				//微信 appID
				String appID = "WECHAT_APP_ID";
				
				//添加微信平台
				mController.getConfig().supportWXPlatform(this, appID, getResources().getString(R.string.ShareUrl)).setWXTitle("3824");
				
				//支持微信朋友圈
				mController.getConfig().supportWXCirclePlatform(this, appID, getResources().getString(R.string.ShareUrl)).setCircleTitle("3824");  
				
				// The share panel opens only after the text, the image and both WX platforms are
				// configured on the controller.
				mController.openShare(this, false);
			}catch(Exception e){
				// Any failure in writing the file or setting up sharing is reported with a
				// ShareError toast instead of ending the activity.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.ShareError, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		//根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;       
		// getSsoHandler returns null for request codes that do not belong to a share login, and
		// those results are ignored.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
