/*
 * Hosts the bottom tab bar and swaps five fragments in one container by hiding the one last shown
 * and then adding or showing the chosen one. The list is built up front with indexes 0 home, 1
 * message, 2 yellow page, 3 signed-out user page and 4 user centre. A separate field per fragment
 * stays null until that fragment is first added, so each is added once and only shown after that.
 * checkeLast holds the visible index and must be updated after every switch, because the next
 * switch hides it. Radio clicks and onNewIntent drive the same switching, the latter guided by
 * one-shot flags in shared preferences set by the web page handlers.
 */
package com.example.administrator.pethospital;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Reassigned for each switch, since a FragmentTransaction can be committed only once.
     */
    private android.support.v4.app.FragmentTransaction transaction;
    /**
     * Null until the matching list entry is first added; then switches only show it.
     */
    private Fragment homeFragment;
    private Fragment messageFragment;
    private Fragment yellowFragment;
    private Fragment userFragment;
    private Fragment centerFragment;

    private ArrayList<Fragment> fragments;
    private RadioGroup radioGroup;
    /**
     * Index into fragments of the visible one; -1 until init adds the home fragment.
     */
    private int checkeLast = -1;
    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press always
     * shows it.
     */
    private long mExitTime;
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

        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MessageFragment());
        fragments.add(new YellowpageFragment());
        fragments.add(new UserFragment());
        fragments.add(new UserCenter());
        fragmentManager = getSupportFragmentManager();
        radioGroup = findViewById(R.id.main_radio_group);
        transaction = fragmentManager.beginTransaction();
        // Checked before the listener is attached below, so the initial tab is added directly here
        // without going through the switch logic.
        final RadioButton bt =radioGroup.findViewById(R.id.main_rb_radio0);
        bt.setChecked(true);
        homeFragment = fragments.get(0);
        // Setting homeFragment here makes a later return to tab 0 show it instead of adding it
        // again.
        transaction.add(R.id.main_fragment_container, homeFragment);
        checkeLast = 0;
        transaction.commit();
        radioGroup.setOnCheckedChangeListener(groupListener);
    }

    private RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.main_rb_radio0:
                    transaction = fragmentManager.beginTransaction();
                    // The previous fragment is hidden first, so at most one fragment is visible
                    // after each commit.
                    transaction.hide(fragments.get(checkeLast));
                    if (homeFragment == null) {
                        homeFragment = fragments.get(0);
                        transaction.add(R.id.main_fragment_container, homeFragment);
                    } else {
                        transaction.show(fragments.get(0));
                    }
                    transaction.commit();
                    checkeLast = 0;

                    break;
                case R.id.main_rb_radio1:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragments.get(checkeLast));
                    if (messageFragment == null) {
                        messageFragment = fragments.get(1);
                        transaction.add(R.id.main_fragment_container, messageFragment);
                    } else {
                        transaction.show(fragments.get(1));
                    }
                    transaction.commit();
                    checkeLast = 1;
                    break;
                case R.id.main_rb_radio2:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragments.get(checkeLast));
                    if (yellowFragment == null) {
                        yellowFragment = fragments.get(2);
                        transaction.add(R.id.main_fragment_container, yellowFragment);
                    } else {
                        transaction.show(fragments.get(2));
                    }
                    transaction.commit();
                    checkeLast = 2;

                    break;
                case R.id.main_rb_radio3:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragments.get(checkeLast));

                    // Tab 3 picks by whether loginOk exists: UserCenter (index 4) when present,
                    // UserFragment (index 3) otherwise. A fragment added for the other state stays
                    // added but hidden.
                    if (SharedPreferencesUtils.contains(MainActivity.this.getApplicationContext(),"loginOk")){
                        //已经登录
                        if (centerFragment==null){
                            centerFragment=fragments.get(4);
                            transaction.add(R.id.main_fragment_container, centerFragment);
                        }else{
                            transaction.show(fragments.get(4));
                        }
                        // Allows the commit even after state has been saved; the change may then
                        // be lost if the activity is restored.
                        transaction.commitAllowingStateLoss();
                        checkeLast=4;
                    }else{
                        if (userFragment == null) {
                            userFragment = fragments.get(3);
                            transaction.add(R.id.main_fragment_container, userFragment);
                        } else {
                            transaction.show(fragments.get(3));
                        }
                        transaction.commitAllowingStateLoss();
                        checkeLast = 3;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Flags are tested in the order isHome, isYellowpage, isMessage, isLogin; only the
            // first one found is removed, so any others stay for a later intent.
            if (SharedPreferencesUtils.contains(getApplication(),"isHome")){
                SharedPreferencesUtils.remove(getApplicationContext(),"isHome");
                final RadioButton bt0 =radioGroup.findViewById(R.id.main_rb_radio0);
                // If the button was not already checked, setChecked fires groupListener, which
                // performs the switch and updates checkeLast; the block below then hides and shows
                // that same fragment in one more transaction.
                bt0.setChecked(true);
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragments.get(checkeLast));
                if (homeFragment == null) {
                    homeFragment = fragments.get(0);
                    transaction.add(R.id.main_fragment_container, homeFragment);
                } else {
                    transaction.show(fragments.get(0));
                }
                transaction.commit();
                checkeLast = 0;
            }else if (SharedPreferencesUtils.contains(getApplication(),"isYellowpage")){
                    SharedPreferencesUtils.remove(getApplicationContext(),"isYellowpage");
                    final RadioButton bt2 =radioGroup.findViewById(R.id.main_rb_radio2);
                    bt2.setChecked(true);
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragments.get(checkeLast));
                    if (yellowFragment == null) {
                    yellowFragment = fragments.get(2);
                    transaction.add(R.id.main_fragment_container, yellowFragment);
                } else {
                    transaction.show(fragments.get(2));
                }
                transaction.commit();
                checkeLast = 2;

        }else if (SharedPreferencesUtils.contains(getApplication(),"isMessage")){
                SharedPreferencesUtils.remove(getApplicationContext(),"isMessage");
                final RadioButton bt1 =radioGroup.findViewById(R.id.main_rb_radio1);
                bt1.setChecked(true);
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragments.get(checkeLast));
                if (messageFragment == null) {
                    messageFragment = fragments.get(1);
                    transaction.add(R.id.main_fragment_container, messageFragment);
                } else {
                    transaction.show(fragments.get(1));
                }
                transaction.commit();
                checkeLast = 1;
            }else if (SharedPreferencesUtils.contains(getApplication(),"isLogin")){
                // Set both by a login link and by saveLogin or removeLogin; the loginOk check
                // below then decides which of the two user fragments appears.
                SharedPreferencesUtils.remove(getApplicationContext(),"isLogin");
                final RadioButton bt3 =radioGroup.findViewById(R.id.main_rb_radio3);
                bt3.setChecked(true);
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragments.get(checkeLast));
                if (SharedPreferencesUtils.contains(MainActivity.this.getApplicationContext(),"loginOk")){
                    //已经登录
                    if (centerFragment==null){
                        centerFragment=fragments.get(4);
                        transaction.add(R.id.main_fragment_container, centerFragment);
                    }else{
                        transaction.show(fragments.get(4));
                    }
                    transaction.commitAllowingStateLoss();
                    checkeLast=4;
                }else{
                    if (userFragment == null) {
                        userFragment = fragments.get(3);
                        transaction.add(R.id.main_fragment_container, userFragment);
                    } else {
                        transaction.show(fragments.get(3));
                    }
                    transaction.commitAllowingStateLoss();
                    checkeLast = 3;
                }
            }
        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit. A press at time T shows the hint and records T;
            // another at T+1500 gives 1500, not over 2000, so the app exits; one at T+2500 shows
            // the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Hands off to the application's exit routine instead of only finishing this
                // activity.
                LIMSApplication.getInstance().exit();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
