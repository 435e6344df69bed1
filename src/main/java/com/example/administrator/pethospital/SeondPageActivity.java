/*
 * Shows a linked page in its own WebView screen, started with a url extra by HomeFragment or by
 * itself. The WebView is set up as in the home fragment, but the JavaScript bridge is exposed only
 * when the starting URL begins with the server base URL. Section links go back to MainActivity
 * through preference flags, four listed server pages load in place, and any other link opens
 * another screen of this class. On restart, a changeUserCenter flag set from page JavaScript
 * triggers a full setup and reload.
 */
package com.example.administrator.pethospital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SeondPageActivity extends Activity{
    private ProgressDialog progressDialog;
    private String url;
    /**
     * Set in the instance initializer below, so it is this activity before onCreate runs.
     */
    private Activity context;
    private WebView mWebView;
    {
        context=this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Opaque, coloured status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff008ddc);
        }

        setContentView(R.layout.second_activity);
        // The starting intent must carry extras; without them getExtras returns null and this line
        // throws.
        url=this.getIntent().getExtras().getString("url");
        initView(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    private void initView(String mUrl){
        //进度条
        progressDialog= ProgressDialog.show(this,"提示","正在加载数据...");
        progressDialog.show();
        mWebView=findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        //设置缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Password saving is turned off only on API 18 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            mWebView.getSettings().setSavePassword(false);
        }
        //支持js
        settings.setJavaScriptEnabled(true);
        //与js交互（仅限本站页面）
        if (mUrl != null && mUrl.startsWith(MyUrl.SEVER_URL)) {
            // A prefix test on the base URL: base plus index.php/Company/index passes, any URL on
            // another host does not.
            mWebView.addJavascriptInterface(new JavaScriptInterface(context),"demo");
        }
        //加载链接
        mWebView.loadUrl(mUrl);
        //防止加载网页时调起系统浏览器
        mWebView.setWebViewClient(new WebViewClient(){
            //在WebView中而不是系统默认浏览器中显示页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blank URLs load nothing but still return true.
                if (!url.trim().isEmpty()){
                    if(url.equals(MyUrl.SEVER_URL+"index.php/Index/index")) {
                        SharedPreferencesUtils.put(getApplicationContext(), "isHome", true);
                        startActivity(new Intent(SeondPageActivity.this, MainActivity.class));
                    }else if (url.equals(MyUrl.SEVER_URL)) {
                        SharedPreferencesUtils.put(getApplicationContext(), "isHome", true);
                        startActivity(new Intent(SeondPageActivity.this, MainActivity.class));
                    }
                    else if(url.equals(MyUrl.SEVER_URL+"index.php/Company/hot")) {
                        SharedPreferencesUtils.put(getApplicationContext(), "isYellowpage", true);
                        startActivity(new Intent(SeondPageActivity.this, MainActivity.class));
                    }else if(url.equals(MyUrl.SEVER_URL+"index.php/Trade/trade")) {
                        SharedPreferencesUtils.put(getApplicationContext(), "isMessage", true);
                        startActivity(new Intent(SeondPageActivity.this, MainActivity.class));
                    }else if(url.equals(MyUrl.SEVER_URL+"index.php/Index/login")) {
                        SharedPreferencesUtils.put(getApplicationContext(), "isLogin", true);
                        startActivity(new Intent(SeondPageActivity.this, MainActivity.class));
                    }else if (url.equals(MyUrl.SEVER_URL+"index.php/Company/index")||
                                url.equals(MyUrl.SEVER_URL+"index.php/Company/operate")||
                                url.equals(MyUrl.SEVER_URL+"index.php/Company/message")||
                                url.equals(MyUrl.SEVER_URL+"index.php/Index/recruit")){
                        // These four server pages replace the current page in this WebView instead
                        // of opening a new screen.
                        view.loadUrl(url);
                    }
                    else {
                        // Every other URL, including other server pages, opens in a new screen of
                        // this class.
                        JumpActvity(url);
                    }
                }
                //如果return false，所有跳转都将在系统浏览器中进行。
                return true;
            }
        });
        // Closes the loading dialog once the page reports full progress.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 在新页面中打开链接
     * @param url
     */
    private void JumpActvity(String url){
        // Launches this same activity class again with the new url extra.
        Intent intent=new Intent(SeondPageActivity.this,SeondPageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart","onRestart");
        Log.e("url",url);
        // The flag is removed before reloading, so one set causes one reload; initView then
        // creates a new dialog, sets up the same WebView again and loads url anew.
        if (SharedPreferencesUtils.contains(getApplicationContext(),"changeUserCenter")){
            SharedPreferencesUtils.remove(getApplicationContext(),"changeUserCenter");
            initView(this.url);
        }
    }
}
