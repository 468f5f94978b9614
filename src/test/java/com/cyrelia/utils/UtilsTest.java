/*
 * Runs the utility classes under Robolectric against the test application's context. It covers
 * LocalDataStore's saved file, SdkUtils' configured values and APK channel entry, and session and
 * URL persistence through PrefsHelper and GameConfig. It also covers PermissionRequester's
 * filtering of granted permissions and ImageLoadHelper against a local HTTP server. Several tests
 * write GameConfig's static fields and clear them at the end.
 */
package com.cyrelia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.cyrelia.config.GameConfig;
import com.cyrelia.model.GameUserInfo;
import com.cyrelia.network.api.ResponseParsers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The local account store, config and session helpers, runtime permissions and network images.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The application context, whose files folder is where LocalDataStore writes and SdkUtils
     * keeps state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localDataStoreKeepsAccountPasswordAndToken() throws Exception {
        LocalDataStore store = new LocalDataStore(context);
        assertFalse(store.hasSavedData());
        // The fourth value is empty, and read() below gives only three #-joined fields, with no
        // trailing separator.
        store.save("player1", "secret1", "t1", "");
        // Kept in the app's own files, out of other apps' reach.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "syin/syin").exists());
        // The store's file sits under the app's files folder, in a syin folder with a file of the
        // same name.
        File saved = new File(context.getFilesDir(), "syin/syin");
        String file = new String(Files.readAllBytes(saved.toPath()));
        // The file holds only 0, 1 and spaces, so nothing is kept as readable text; the content is
        // the failure message, so a mismatch shows it.
        assertTrue(file, file.matches("[01 ]+"));
        assertTrue(store.hasSavedData());
        assertEquals("player1#secret1#t1", store.read());
        // The map keys the saved values by position: user0 the name, user1 the password, user2 the
        // token.
        Map<String, String> user = store.getUserMap();
        assertEquals("player1", user.get("user0"));
        assertEquals("secret1", user.get("user1"));
        assertEquals("t1", user.get("user2"));

        // A cut-off file that no longer decodes gives no account, not its raw text.
        Files.write(saved.toPath(), "1000001 ".getBytes());
        assertEquals("", store.read());
    }

    @Test
    public void sdkUtilsReadsSyPropertiesAndTheApkChannel() throws Exception {
        // Before the APK has a channel entry, getAgent answers 0; the other values come from the
        // test app's configuration, and the two Gdt values are empty there.
        assertEquals("0", SdkUtils.getAgent(context));
        assertEquals("com.brimetor.ibd.MainActivity", SdkUtils.getMainClass(context));
        assertEquals("1.0", SdkUtils.getVersion(context));
        assertEquals(0, SdkUtils.getOtherSdkAid(context));
        assertEquals("ibd", SdkUtils.getOtherSdkGameName(context));
        assertEquals("", SdkUtils.getGdtUserActionSetId(context));
        assertEquals("", SdkUtils.getGdtAppSecretKey(context));

        // A minimal zip holding only the empty entry META-INF/SYGamechannel_106; the channel read
        // from it is the text after the underscore in that name.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/SYGamechannel_106"));
            zip.closeEntry();
        }
        // With sourceDir pointing at this zip, SdkUtils reads it as the installed APK, and
        // getAgent then follows the channel, 106, instead of 0.
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("106", SdkUtils.getChannel(context));
        assertEquals("106", SdkUtils.getAgent(context));
    }

    @Test
    public void savedSessionAndUserUrlsComeBack() throws Exception {
        PrefsHelper prefs = new PrefsHelper(context);
        // Written under the sy_game preferences name, where restoreSession looks for them.
        prefs.putString("sy_game", "sessid", "s1");
        prefs.putString("sy_game", "token", "t1");
        GameConfig.sessionId = "";
        GameConfig.token = "live";
        // restoreSession copies the saved sessid into GameConfig.sessionId but leaves the live
        // token as it was, even though a token t1 was saved.
        SdkUtils.restoreSession(context);
        assertEquals("s1", GameConfig.sessionId);
        assertEquals("live", GameConfig.token);

        // parseAccount fills the four URLs from data, and saveUserUrls stores them, so
        // restoreUserUrls can bring them back after the fields are cleared below.
        SdkUtils.saveUserUrls(context, (GameUserInfo) ResponseParsers.parseAccount("{\"result\":true,\"data\":"
                + "{\"userurl\":\"u\",\"orderurl\":\"o\",\"libaourl\":\"l\",\"service\":\"s\"}}"));
        GameConfig.userUrl = GameConfig.orderUrl = GameConfig.libaoUrl = GameConfig.serviceUrl = "";
        SdkUtils.restoreUserUrls(context);
        assertEquals("u o l s", GameConfig.userUrl + " " + GameConfig.orderUrl + " " + GameConfig.libaoUrl + " " + GameConfig.serviceUrl);
        GameConfig.sessionId = GameConfig.token = "";
    }

    /**
     * A callback that records each context it is told is fully granted; request code 7 lets the
     * test find the request it leads to.
     */
    private static PermissionCallback callback(final List<Context> granted, final String... permissions) {
        return new PermissionCallback() {
            @Override
            public String[] getPermissions() {
                return permissions;
            }

            @Override
            public int getPermissionsRequestCode() {
                return 7;
            }

            @Override
            public void requestPermissionsSuccess(Context context) {
                granted.add(context);
            }
        };
    }

    @Test
    public void onlyDeniedPermissionsAreRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is granted up front, so a request for it alone reaches requestPermissionsSuccess
        // at once without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Context> granted = new ArrayList<>();
        new PermissionRequester(activity, callback(granted, Manifest.permission.CAMERA)).requestPermissions(activity);
        assertEquals(1, granted.size());

        // With RECORD_AUDIO still denied, success is not reported again, and the request sent to
        // the activity names only RECORD_AUDIO, not the granted CAMERA.
        new PermissionRequester(activity, callback(granted, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                .requestPermissions(activity);
        assertEquals(1, granted.size());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void imageUrlLoadsAndOtherUrlsShowTheFallback() throws Exception {
        ImageView page = new ImageView(context);
        // A URL ending in .html gets the fallback resource right away, so no waiting is needed
        // before the check.
        ImageLoadHelper.getInstance().displayImageWithResource("https://api.platform.example/news.html", android.R.drawable.ic_delete, page);
        assertEquals(android.R.drawable.ic_delete, shadowOf(page.getDrawable()).getCreatedFromResId());

        // The bytes served as /logo.png by a local HttpServer on a free port, so no outside
        // network is used.
        final byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            ImageLoadHelper.getInstance().init(context);
            ImageView image = new ImageView(context);
            ImageLoadHelper.getInstance().displayImage("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png", image);
            // The image arrives asynchronously, so the loop sleeps 50 ms and runs the main looper,
            // where the drawable is set, up to 200 times, 10 seconds in all.
            for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
        } finally {
            server.stop(0);
        }
    }
}
