/*
 * Runs flows that need a live HTTP server. It starts stubs/Site.java in a child JVM on the port of
 * the server.url system property and waits until that port accepts connections. It then checks
 * add-to-cart through postToken and picture upload through ImageSelectActivity, reading the
 * server's state back over plain HTTP. Replies reach the app on the main looper, so the tests poll
 * with waitFor, which also idles the looper to deliver them.
 */
package com.example.administrator.pethospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Jobs that reach the site: the stand-in of stubs/ is started on the port that server.url names.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {
    private static Process site;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startSite() throws Exception {
        // Only the port of server.url is used; the readiness check always connects to 127.0.0.1.
        int port = URI.create(System.getProperty("server.url")).getPort();
        // Runs the source file directly with the same JVM as the tests; inheritIO sends the
        // server's output to the test console.
        site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Site.java", "" + port).inheritIO().start();
        // Polls up to 300 times at 100 ms, about 30 s. If the port never opens, the loop just ends
        // and the tests fail later.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopSite() {
        site.destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 200 × 50 ms, about 10 s, and returns either way, so the assertions after
        // it report the timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling delivers callbacks posted to the main thread, such as Volley responses and
            // the toasts they show.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void postTokenAddsToTheUsersCart() throws Exception {
        // postToken uses the stored mobile as token; completion is seen when the isAdd flag
        // appears.
        SharedPreferencesUtils.put(context, "mobile", "13700000000");
        JavaScriptInterface demo = SeondPageActivityTest.demo(
                SeondPageActivityTest.secondPage(MyUrl.SEVER_URL + "index.php/Company/index").get());
        demo.postToken();
        waitFor(() -> SharedPreferencesUtils.contains(context, "isAdd"));
        assertEquals("添加到购物车成功", ShadowToast.getTextOfLatestToast());
        String user = new String(fetch(MyUrl.SEVER_URL + "index.php/Users/user?token=13700000000"), StandardCharsets.UTF_8);
        // The count is 1 because the server keeps carts in memory for this process only and this
        // token is used once.
        assertTrue(user, user.contains("购物车：1"));
    }

    @Test
    public void pickedPictureIsUploadedForTheLoggedInUser() throws Exception {
        SharedPreferencesUtils.put(context, "mobile", "13600000000");
        SeondPageActivity page = SeondPageActivityTest.secondPage(MyUrl.SEVER_URL + "index.php/Users/user?token=13600000000").get();
        SeondPageActivityTest.demo(page).showPicturePopupWindow();
        // Arbitrary bytes including 0 and 0xff, so the Base64 round trip is checked on values
        // outside ASCII.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        // The popup on the user page starts ImageSelectActivity; pick then answers its image
        // picker.
        ImageSelectActivity select = pick(shadowOf(page).getNextStartedActivity(), picture);
        waitFor(select::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtils.contains(context, "changeUserCenter") && SharedPreferencesUtils.contains(context, "loginChange"));
        // The server hands back the decoded upload, which must match byte for byte.
        assertArrayEquals(picture, fetch(MyUrl.SEVER_URL + "index.php/Users/img?token=13600000000"));

        SharedPreferencesUtils.remove(context, "changeUserCenter");
        SharedPreferencesUtils.remove(context, "loginChange");
        // With no mobile stored, the upload posts an empty token; the server answers err_code "1",
        // so neither flag is set.
        SharedPreferencesUtils.remove(context, "mobile");
        select = pick(new Intent(context, ImageSelectActivity.class), picture);
        waitFor(select::isFinishing);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesUtils.contains(context, "changeUserCenter") || SharedPreferencesUtils.contains(context, "loginChange"));

        select = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // A cancelled result finishes the activity without sending any request.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(select.isFinishing());
    }

    private ImageSelectActivity pick(Intent start, byte[] picture) {
        assertEquals(ImageSelectActivity.class.getName(), start.getComponent().getClassName());
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, start).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("image/*", asked.intent.getType());
        // The URI only needs to be unique; the shadow content resolver returns the registered
        // stream for it.
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.length);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // RESULT_OK with the URI starts the read, encode and upload path in onActivityResult.
        shadowOf(select).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return select;
    }
}
