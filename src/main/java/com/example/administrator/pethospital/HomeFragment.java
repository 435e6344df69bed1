/*
 * Shows the home page from the server base URL in an embedded WebView and turns taps on its links
 * into app navigation. onCreateView inflates the layout once and calls initView, which shows a
 * loading dialog, configures the WebView, exposes a JavaScriptInterface to the page as demo and
 * installs the two clients. A link to a main section sets a flag in shared preferences and starts
 * MainActivity, whose onNewIntent reads and clears that flag to pick a tab. Any other link opens
 * in a new SeondPageActivity.
 */
package com.example.administrator.pethospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HomeFragment extends Fragment{
    private ProgressDialog progressDialog;
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view.
     */
    private View rootView;
    /**
     * Page loaded when the view is set up; defaults to the server root.
     */
    protected String mUrl=MyUrl.SEVER_URL;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the inflate is skipped on later calls; init still runs every time, so the WebView
        // is set up again and the page reloaded.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_home,null);
        }
        init();
        return rootView;
    }
    private void init(){
        initView(mUrl);
    }
    /**
     * The url extra is read by SeondPageActivity in onCreate.
     */
    private void JumpActvity(String url){
        Intent intent=new Intent(getActivity(),SeondPageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is assigned only in initView, so this relies on onCreateView having run.
        mWebView.destroy();
    }

    private void initView(String mUrl){
        //进度条
        progressDialog= ProgressDialog.show(getActivity(),"提示","正在加载数据...");
        progressDialog.show();
        mWebView=rootView.findViewById(R.id.fragment_home_web);
        WebSettings settings = mWebView.getSettings();
        //设置缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Password saving is turned off only on API 18 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            mWebView.getSettings().setSavePassword(false);
        }
        //支持js
        settings.setJavaScriptEnabled(true);
        //加载链接
        mWebView.loadUrl(mUrl);
        //与js交互
        mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()),"demo");
         //防止加载网页时调起系统浏览器
        mWebView.setWebViewClient(new WebViewClient(){
            //在WebView中而不是系统默认浏览器中显示页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url",url);
                // Non-blank URLs never load in this WebView: section URLs go to MainActivity and
                // all others open a new screen. Only a blank URL is passed back to loadUrl.
                if (!url.trim().isEmpty()){
                    // Matches are exact, so a URL such as index.php/Index/index?x=1 falls through
                    // to JumpActvity. This path and the bare base URL both select the home tab.
                    if(url.equals(MyUrl.SEVER_URL+"index.php/Index/index")) {
                        // MainActivity.onNewIntent checks isHome, isYellowpage, isMessage and
                        // isLogin in that order and removes the one it acts on.
                        SharedPreferencesUtils.put(getActivity().getApplicationContext(), "isHome", true);
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }else if (url.equals(MyUrl.SEVER_URL)) {
                        SharedPreferencesUtils.put(getActivity().getApplicationContext(), "isHome", true);
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                    else if(url.equals(MyUrl.SEVER_URL+"index.php/Company/hot")) {
                        SharedPreferencesUtils.put(getActivity().getApplicationContext(), "isYellowpage", true);
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }else if(url.equals(MyUrl.SEVER_URL+"index.php/Trade/trade")) {
                        SharedPreferencesUtils.put(getActivity().getApplicationContext(), "isMessage", true);
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }else if(url.equals(MyUrl.SEVER_URL+"index.php/Index/login")) {
                        SharedPreferencesUtils.put(getActivity().getApplicationContext(), "isLogin", true);
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                    else {
                        // Covers every unmatched URL, including other pages on the same server.
                        JumpActvity(url);
                    }
                }else{
                    view.loadUrl(url);
                }
                //如果return false，所有跳转都将在系统浏览器中进行。
                return true;
            }
        });
        // Closes the loading dialog when the page reports full progress; the dialog is created
        // earlier in initView, before this client is set.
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

}
