/*
 * Asks the system picker for one image as soon as the activity is created, reads the chosen
 * content fully into memory, Base64-encodes it and posts it, with the stored "mobile" value as
 * token, to the upload endpoint. The activity has no view of its own. It finishes when the pick is
 * cancelled, when reading fails, or once the request has answered or failed. A reply whose
 * err_code is "0" sets the "changeUserCenter" and "loginChange" flags so that other pages know to
 * reload.
 */
package com.example.administrator.pethospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择图片并上传
 */
public class ImageSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 is never checked in onActivityResult, so any result that arrives is
        // handled as the picked image.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, closes the activity at once, so nothing is
        // uploaded.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; the whole picture is held in memory
            // before encoding.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the Base64 text free of line breaks, so the form value carries only
            // encoded characters; for example, 8 bytes become a 12-character string.
            upload(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // The concatenation turns a null exception message into the text "null" before it is
            // logged.
            Log.e("error", "" + e.getMessage(), e);
            finish();
        }
    }

    private void upload(final String img) {
        // When nothing is saved under "mobile", the token is "" and is still posted.
        final String token = (String) SharedPreferencesUtils.get(getApplicationContext(), "mobile", "");
        // A new queue is created for each upload and is stopped in both listeners, so it serves
        // exactly this one request.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MyUrl.SEVER_URL + "index.php/Users/upload", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                ImageUploadBean bean = new Gson().fromJson(response, ImageUploadBean.class);
                // The server's err_msg is toasted whether the upload succeeded or not.
                Toast.makeText(ImageSelectActivity.this, bean.getErr_msg(), Toast.LENGTH_SHORT).show();
                // Comparing from the literal side keeps a missing err_code from throwing; it
                // simply counts as failure.
                if ("0".equals(bean.getErr_code())) {
                    //刷新用户页面
                    SharedPreferencesUtils.put(getApplicationContext(), "changeUserCenter", true);
                    SharedPreferencesUtils.put(getApplicationContext(), "loginChange", true);
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", "" + error.getMessage(), error);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("img", img);
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
