/*
 * Displays the user centre page in a WebView inside a fragment, with a token taken from the stored
 * "mobile" preference. init builds the URL. initView sets up the WebView with JavaScript, an
 * injected "demo" object, a progress dialog that closes at full load, and a client that sends
 * clicked links to SeondPageActivity. onHiddenChanged and onResume rebuild the page only when a
 * "loginChange" preference is present, removing it first so the reload happens once per change.
 */
package com.example.administrator.pethospital;

import android.app.ProgressDialog;
import android.content.Intent;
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

/**
 * 用户中心
 */

public class UserCenter extends Fragment {
    private String mUrl;
    private ProgressDialog progressDialog;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The inflated view is cached in rootView, so a recreated fragment view reuses it, while
        // each onCreateView still reloads the page through init.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, null);
        }
        init();
        return rootView;
    }

    private void init() {
        // With no stored mobile the default empty string is used, leaving the token parameter
        // empty.
        String mobile = (String) SharedPreferencesUtils.get(getActivity().getApplicationContext(), "mobile", "");
        mUrl = MyUrl.SEVER_URL + "index.php/Users/user?token=" +mobile;
        initView(mUrl);
    }

    private void initView(String mUrl) {
        progressDialog = ProgressDialog.show(getActivity(), "提示", "正在加载数据...");
        progressDialog.show();

        WebView mWebView;
        mWebView = rootView.findViewById(R.id.fragment_user_web);
        WebSettings settings = mWebView.getSettings();
        // LOAD_NO_CACHE makes every load fetch the page from the server rather than from a cached
        // copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        //JS支持
        settings.setJavaScriptEnabled(true);//开启JS支持
        mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "demo");//注入对象
        mWebView.loadUrl(mUrl);//载入URL
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", url);
                if (url.trim() != null) {
                    JumpActvity(url);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView not to load the link itself, so navigation is
                // left to the second page.
                return true;

            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog closes only when progress reaches 100, so a load that never completes
                // leaves it showing.
                if (newProgress == 100 && progressDialog != null) {
                    //加载完成后关闭dialog
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void JumpActvity(String url) {
        // The clicked URL is passed to SeondPageActivity in the bundle under the key "url".
        Intent intent = new Intent(getActivity(), SeondPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("hidden",""+hidden);
        if (SharedPreferencesUtils.contains(getActivity().getApplicationContext(), "loginChange")) {
            SharedPreferencesUtils.remove(getActivity().getApplicationContext(), "loginChange");
            String mobile = (String) SharedPreferencesUtils.get(getActivity().getApplicationContext(), "mobile", "");
            mUrl = MyUrl.SEVER_URL + "index.php/Users/user?token=" +mobile;
            initView(mUrl);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume12","onResume");
        if (SharedPreferencesUtils.contains(getActivity().getApplicationContext(), "loginChange")) {
            Log.e("onResume12","changeUserCenter");
            SharedPreferencesUtils.remove(getActivity().getApplicationContext(), "loginChange");
            String mobile = (String) SharedPreferencesUtils.get(getActivity().getApplicationContext(), "mobile", "");
            mUrl = MyUrl.SEVER_URL + "index.php/Users/user?token=" +mobile;
            initView(mUrl);
        }
    }

}
