/*
 * Drives MainActivity under Robolectric through tab clicks, the back key, preference flags read on
 * new intents, link routing from the home WebView, and the login bridge. Each check looks at which
 * single fragment is visible and which URL its WebView loaded last. Preferences are written with
 * the app's own SharedPreferencesUtils, so the tests see the same flags the pages set.
 */
package com.example.administrator.pethospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only built, not created: each test calls setup() itself, some after seeding preferences that
     * setup must already see.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private Fragment tap(int radioId) {
        controller.get().findViewById(radioId).performClick();
        return shown();
    }

    private Fragment shown() {
        // Runs pending main-looper work so the fragment transaction caused by a click is applied
        // before hidden states are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // Fails if a second unhidden fragment is found, so the result is the one visible
                // page, or null if none is visible.
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    static WebView web(Fragment fragment) {
        // Assumes the fragment's root view is the WebView itself; any other root makes the cast
        // throw.
        return (WebView) fragment.getView();
    }

    static String url(Fragment fragment) {
        // The shadow records the argument of the last loadUrl call, not what the page later
        // navigated to.
        return shadowOf(web(fragment)).getLastLoadedUrl();
    }

    @Test
    public void tabsShowTheirPages() {
        controller.setup();
        assertEquals(HomeFragment.class, shown().getClass());
        // The home tab loads the bare server URL.
        assertEquals(MyUrl.SEVER_URL, url(shown()));
        assertEquals(MessageFragment.class, tap(R.id.main_rb_radio1).getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Trade/trade", url(shown()));
        assertEquals(YellowpageFragment.class, tap(R.id.main_rb_radio2).getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Company/hot", url(shown()));
        assertEquals(UserFragment.class, tap(R.id.main_rb_radio3).getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Index/login", url(shown()));
        assertEquals(HomeFragment.class, tap(R.id.main_rb_radio0).getClass());

        // With loginOk true and a stored mobile, the login tab shows UserCenter instead, with the
        // mobile as token: 13800000000 gives index.php/Users/user?token=13800000000.
        SharedPreferencesUtils.put(context, "loginOk", true);
        SharedPreferencesUtils.put(context, "mobile", "13800000000");
        assertEquals(UserCenter.class, tap(R.id.main_rb_radio3).getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Users/user?token=13800000000", url(shown()));
    }

    @Test
    public void secondBackKeyWithinTwoSecondsClosesEveryActivity() {
        MainActivity main = controller.setup().get();
        // A second activity is opened so that the exit has more than MainActivity to close.
        SeondPageActivity second = SeondPageActivityTest.secondPage(MyUrl.SEVER_URL + "index.php/Company/index").get();

        // The first back press is consumed and only shows the toast. The second press follows
        // immediately, well inside the two-second window, and finishes both activities.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || second.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing() && second.isFinishing());
    }

    @Test
    public void flagsSavedByPagesSelectTheirTabOnNewIntent() {
        // The activity is put in the background before each new intent, as when another page
        // brings it back to the front.
        controller.setup().pause().stop().saveInstanceState(new Bundle());
        RadioGroup group = controller.get().findViewById(R.id.main_radio_group);
        // flags[i] pairs with radios[i] and pages[i]; each flag is removed once its tab is
        // selected, which the test checks at the end of every round.
        String[] flags = {"isYellowpage", "isMessage", "isLogin", "isHome"};
        int[] radios = {R.id.main_rb_radio2, R.id.main_rb_radio1, R.id.main_rb_radio3, R.id.main_rb_radio0};
        Class<?>[] pages = {YellowpageFragment.class, MessageFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < flags.length; i++) {
            SharedPreferencesUtils.put(context, flags[i], true);
            controller.newIntent(new Intent(context, MainActivity.class));
            assertEquals(pages[i], shown().getClass());
            assertEquals(radios[i], group.getCheckedRadioButtonId());
            assertFalse(SharedPreferencesUtils.contains(context, flags[i]));
        }
    }

    @Test
    public void homeLinksGoToTabsOrSecondPage() {
        MainActivity main = controller.setup().get();
        WebView home = web(shown());
        // Each entry is a path suffix and the flag it should set; the empty suffix is the bare
        // server URL, which counts as home.
        String[][] links = {{"", "isHome"}, {"index.php/Index/index", "isHome"}, {"index.php/Company/hot", "isYellowpage"},
                {"index.php/Trade/trade", "isMessage"}, {"index.php/Index/login", "isLogin"}};
        for (String[] link : links) {
            // True means the WebView does not load the link itself; MainActivity is started again,
            // with the tab flag saved.
            assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, MyUrl.SEVER_URL + link[0]));
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(SharedPreferencesUtils.contains(context, link[1]));
            SharedPreferencesUtils.remove(context, link[1]);
        }
        // Any other own-site link opens SeondPageActivity, with the URL passed in the "url" extra.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, MyUrl.SEVER_URL + "index.php/Company/index");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SeondPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyUrl.SEVER_URL + "index.php/Company/index", next.getStringExtra("url"));
    }

    @Test
    public void loginShowsUserCenterAndLogoutTheLoginPage() {
        MainActivity main = controller.setup().get();
        // "demo" is the JavaScript bridge on the login page. saveLogin stores the mobile and
        // starts MainActivity, and that intent is fed back through newIntent.
        JavaScriptInterface demo = (JavaScriptInterface) shadowOf(web(tap(R.id.main_rb_radio3))).getJavascriptInterface("demo");
        demo.saveLogin("13800000000");
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(UserCenter.class, shown().getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Users/user?token=13800000000", url(shown()));

        demo = (JavaScriptInterface) shadowOf(web(shown())).getJavascriptInterface("demo");
        // removeLogin clears both loginOk and mobile, and the login tab goes back to the login
        // page.
        demo.removeLogin();
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(UserFragment.class, shown().getClass());
        assertEquals(MyUrl.SEVER_URL + "index.php/Index/login", url(shown()));
        assertFalse(SharedPreferencesUtils.contains(context, "loginOk") || SharedPreferencesUtils.contains(context, "mobile"));
    }

    @Test
    public void userCenterOpensLinksAndReloadsWhenLoginChanged() {
        SharedPreferencesUtils.put(context, "loginOk", true);
        SharedPreferencesUtils.put(context, "mobile", "13800000000");
        MainActivity main = controller.setup().get();
        // The fragment is kept so its WebView can be checked after leaving the tab and coming
        // back.
        Fragment center = tap(R.id.main_rb_radio3);
        shadowOf(web(center)).getWebViewClient().shouldOverrideUrlLoading(web(center), MyUrl.SEVER_URL + "index.php/Company/hot");
        assertEquals(MyUrl.SEVER_URL + "index.php/Company/hot", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        tap(R.id.main_rb_radio0);
        SharedPreferencesUtils.put(context, "mobile", "13900000000");
        // loginChange makes the user center reload with the current mobile when it is shown again,
        // then clears the flag; here the token becomes 13900000000.
        SharedPreferencesUtils.put(context, "loginChange", true);
        tap(R.id.main_rb_radio3);
        assertEquals(MyUrl.SEVER_URL + "index.php/Users/user?token=13900000000", url(center));
        assertFalse(SharedPreferencesUtils.contains(context, "loginChange"));
    }
}
