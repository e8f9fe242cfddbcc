/*
 * Shows an online score list in a WebView and returns to the main menu by a button or by a double
 * press of Back. onCreate sets up the WebView, builds the list URL from the value returned by
 * getMyUUID and the device language, then loads it. The back button and onKeyDown both go through
 * returnMenu, which opens SceneMenu with a fade transition. exitTime is the only state shared
 * between Back presses.
 */
package bkp.game3824;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import bkp.game3824.inc.MyFunction;
import bkp.game3824.inc.MyWebView;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings({ "unused", "deprecation", "unchecked" })
public class SceneBoard extends Activity{

    private MyFunction myFunc;
    
    private Context mContext;
    
	private MyWebView mainWebView;
	
    private long exitTime = 0; // 点击返回键的时间
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_board);
		
        mContext = this;
        
        myFunc = new MyFunction();
		
		mainWebView = (MyWebView) findViewById(R.id.MainWebView);
		
		mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
        //webview相关配置
        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        mainWebView.setZoomControlHidden();
        
        mainWebView.setWebViewClient(new WebViewClient(){
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }
        });
        
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();  
        
        // The Sign parameter carries the value from getMyUUID, and the Language value is appended
        // just below.
        String loadUrl = "https://scores.example/api/ScoreList.php?Sign="+myFunc.getMyUUID(mContext)+"&Language=";
        // Only a language code ending in "zh" gives "zh"; any other code falls back to "en", so
        // "fr" produces Language=en.
        if(language.endsWith("zh")){
        	loadUrl += "zh";
        }else{
        	loadUrl += "en";
        }
        
        mainWebView.loadUrl(loadUrl);
        
        Button backBtn = (Button)findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
            	if(myFunc.isFastDoubleClick()==false){
            		myFunc.playSound(mContext, 2);
            		
            		returnMenu();
            	}
        	}
        });
    }
	
    /**
     *   定义返回菜单方法
     */ 
    public void returnMenu(){
        Intent intent = new Intent(this, SceneMenu.class);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }
    
    //捕获Back事件
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean done = true;
        
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            // The first press, or any press more than 2000 ms after the last recorded one, only
            // shows the hint and records the time. For example, a press at 10000 ms and another at
            // 11500 ms differ by 1500, so the second press returns to the menu.
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), R.string.PressToMenu, Toast.LENGTH_SHORT).show();               
                exitTime = System.currentTimeMillis();
            }else{
                // Resetting to 0 means the next Back press counts as a first press again and shows
                // the hint.
                exitTime = 0;
                returnMenu();
            }
        }else{
            done = super.onKeyDown(keyCode, event);
        }
        
        return done;
    }
}
