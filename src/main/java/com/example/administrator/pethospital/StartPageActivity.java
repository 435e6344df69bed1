/*
 * Shows a full-screen splash layout, then a one-shot three-second timer opens MainActivity and
 * finishes this activity so it is not left on the back stack. onCreate sets the layout and window
 * flags, then init schedules the switch.
 */
package com.example.administrator.pethospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开场页面
 */
public class StartPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_pager);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        init();
    }

    private void init() {

        // The task cancels this same timer before switching, so the timer's thread ends after its
        // single run.
        final Timer timer = new Timer();
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {

                timer.cancel();
                startActivity(new Intent(StartPageActivity.this, MainActivity.class));
                finish();
            }
        };
        timer.schedule(tast, 3000); // 3秒后跳转到主页面
    }

    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开场页面屏蔽所有按键
        return false;

    }

}
