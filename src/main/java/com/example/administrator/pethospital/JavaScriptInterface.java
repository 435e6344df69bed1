/*
 * Lets page JavaScript drive the hosting activity: each @JavascriptInterface method can be called
 * from the page under the name it is registered with. Most methods write flags to shared
 * preferences and then finish the activity or start MainActivity, whose onNewIntent turns the
 * flags into a tab switch. postToken sends the stored mobile number as a token in a Volley POST to
 * the server base URL. Methods called from JavaScript run on a WebView background thread, not the
 * UI thread.
 */
package com.example.administrator.pethospital;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptInterface {
    private Activity mActivity;
    /**
     * Starts true and flips on each mobile call, so calls alternate between dialling and not.
     */
    private boolean toPlay=true;
    public JavaScriptInterface(Activity context) {
        this.mActivity = context;
    }

    @JavascriptInterface
    public void activityFinish() {
        mActivity.finish();

    }
    @JavascriptInterface
    public void finishAndRefresh(){
        mActivity.finish();
    }

    /**
     * 打电话
     * @param num
     */
    @JavascriptInterface
    public void mobile(String num) {
        // Flipped before the test: the first call sets false and dials nothing, the second sets
        // true and dials tel:num, the third skips again. ACTION_CALL dials at once and needs the
        // CALL_PHONE permission.
        toPlay=!toPlay;
        if (toPlay){
            Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+num));
            mActivity.startActivity(intent);
        }
        Log.e("toPlay",""+toPlay);
    }
    /**
     * 保存手机号
     * @param mobile
     */
    @JavascriptInterface
    public void saveLogin(String mobile){
        Log.e("saveLogin","mobile saved");
        // loginOk makes tab 3 of MainActivity show the user centre, isLogin makes its next
        // onNewIntent switch to that tab, and mobile is the value postToken later sends as its
        // token.
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"loginChange",true);
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"loginOk",true);
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"isLogin",true);
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"mobile",mobile);
        mActivity.startActivity(new Intent(mActivity,MainActivity.class));
    }

    /**
     * 注册
     */
    @JavascriptInterface
    public void registered(){
        mActivity.finish();
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void removeLogin(){
        // Sign-out removes loginOk and mobile, so tab 3 shows the signed-out fragment, yet still
        // sets isLogin so MainActivity opens that tab.
        if (SharedPreferencesUtils.contains(mActivity.getApplicationContext(),"loginOk"))
            SharedPreferencesUtils.remove(mActivity.getApplicationContext(),"loginOk");
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"isLogin",true);
        if (SharedPreferencesUtils.contains(mActivity.getApplicationContext(),"mobile"))
            SharedPreferencesUtils.remove(mActivity.getApplicationContext(),"mobile");
        mActivity.startActivity(new Intent(mActivity,MainActivity.class));
    }
    @JavascriptInterface
    public void showPicturePopupWindow(){
        mActivity.startActivity(new Intent(mActivity,ImageSelectActivity.class));
    }

    /**
     * 添加到购物车
     */
    @JavascriptInterface
    public void postToken(){
        // Empty string when no mobile is stored; final so the anonymous request can read it in
        // getParams.
        final String token=(String)SharedPreferencesUtils.get(mActivity,"mobile","");
        String addToShoppingCar= MyUrl.SEVER_URL;
        // A new queue per call; each listener stops it once its single request ends.
        final RequestQueue mSingleQueue = Volley.newRequestQueue(mActivity);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, addToShoppingCar, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mSingleQueue.stop();
                Toast.makeText(mActivity,"添加到购物车成功",Toast.LENGTH_SHORT).show();
                // isAdd is set only on a successful response.
                SharedPreferencesUtils.put(mActivity.getApplicationContext(),"isAdd",true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSingleQueue.stop();
                Log.e("error",error.getMessage(),error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String,String> map=new HashMap<>();
                map.put("token",token);
                return map;
            }
        };
        mSingleQueue.add(stringRequest);

    }
    @JavascriptInterface
    public void refreshUserCenter(){
        // changeUserCenter makes SeondPageActivity reload its page in onRestart.
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"changeUserCenter",true);
        SharedPreferencesUtils.put(mActivity.getApplicationContext(),"loginChange",true);
    }
}
