/*
 * Exercises SeondPageActivity opened with a "url" extra. It checks which links load in place,
 * which go back to MainActivity tabs or open a new second page, what is reloaded after a restart,
 * and the methods of the "demo" JavaScript bridge. The static helpers secondPage, web and demo are
 * also used by MainActivityTest and SiteTest.
 */
package com.example.administrator.pethospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SeondPageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Built through setup(), so the activity is already resumed and its WebView has loaded the
     * given URL.
     */
    static ActivityController<SeondPageActivity> secondPage(String url) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        return Robolectric.buildActivity(SeondPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeondPageActivity.class).putExtras(extras)).setup();
    }

    static ShadowWebView web(SeondPageActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    static JavaScriptInterface demo(SeondPageActivity activity) {
        return (JavaScriptInterface) web(activity).getJavascriptInterface("demo");
    }

    private void click(SeondPageActivity activity, String url) {
        // Every link is expected to be consumed (true), whether the page then loads it itself or
        // starts another activity.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webView), url));
    }

    @Test
    public void secondPageRoutesLinksAndReloadsAfterRefresh() {
        // A page outside the server URL gets no "demo" bridge; own-site pages get one.
        assertNull(demo(secondPage("http://example.org/").get()));
        String own = MyUrl.SEVER_URL + "index.php/Company/index";
        ActivityController<SeondPageActivity> controller = secondPage(own);
        SeondPageActivity page = controller.get();
        assertEquals(own, web(page).getLastLoadedUrl());
        assertNotNull(demo(page));

        // These four paths load in the same WebView and start no activity.
        for (String inPlace : new String[] {"Company/index", "Company/operate", "Company/message", "Index/recruit"}) {
            click(page, MyUrl.SEVER_URL + "index.php/" + inPlace);
            assertEquals(MyUrl.SEVER_URL + "index.php/" + inPlace, web(page).getLastLoadedUrl());
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        // Company/hot is routed back to MainActivity with the isYellowpage flag set, as from the
        // home page.
        click(page, MyUrl.SEVER_URL + "index.php/Company/hot");
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesUtils.contains(context, "isYellowpage"));
        // A foreign URL opens yet another second page, with the URL in its "url" extra.
        click(page, "http://example.org/news");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SeondPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.org/news", next.getStringExtra("url"));

        // A restart reloads the last URL shown (recruit). After refreshUserCenter has set
        // loginChange, the next restart reloads the URL the page was opened with and leaves no
        // changeUserCenter flag.
        controller.pause().stop().restart();
        assertEquals(MyUrl.SEVER_URL + "index.php/Index/recruit", web(page).getLastLoadedUrl());
        demo(page).refreshUserCenter();
        assertTrue(SharedPreferencesUtils.contains(context, "loginChange"));
        controller.pause().stop().restart();
        assertEquals(own, web(page).getLastLoadedUrl());
        assertFalse(SharedPreferencesUtils.contains(context, "changeUserCenter"));
    }

    @Test
    public void bridgeClosesPagesAndCallsOnEverySecondTap() {
        String own = MyUrl.SEVER_URL + "index.php/Company/index";
        SeondPageActivity page = secondPage(own).get();
        // activityFinish, finishAndRefresh and registered each finish the page, so a fresh page is
        // built for every call.
        demo(page).activityFinish();
        assertTrue(page.isFinishing());
        page = secondPage(own).get();
        demo(page).finishAndRefresh();
        assertTrue(page.isFinishing());
        page = secondPage(own).get();
        demo(page).registered();
        assertTrue(page.isFinishing());

        page = secondPage(own).get();
        // Only every second mobile call dials: the first starts nothing, and the second starts
        // ACTION_CALL with tel:10086.
        demo(page).mobile("10086");
        assertNull(shadowOf(page).getNextStartedActivity());
        demo(page).mobile("10086");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
