/*
 * Drives MainActivity under Robolectric through the entry points Unity uses and checks what
 * reaches the game. MainActivity prints each message to standard output as a UnitySendMessage
 * line, and the tests also inspect toasts, dialogs, log lines and started intents. Each test
 * redirects System.out into a buffer that sent() drains, so each assertion sees only output
 * written since the last drain. play feeds calls-file lines to UnityHost.call and settles after
 * each one. game() returns an activity whose init message has already been drained.
 */
package com.brimetor.ibd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyrelia.config.GameConfig;

import com.unity3d.player.UnityHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs, through MainActivity as Unity calls it, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A calls-file line for the dialog requestLogin opens: fills in account player1 and password
     * secret1, then presses 登录.
     */
    private static final String LOGIN = "@dialog|player1|secret1|登录";
    /**
     * Empty fields between the separators keep each later value in its position; CP-1001 is the
     * value that must come back as cpOrderId.
     */
    private static final String PAY = "requestPay||Gem pack|60 gems||CP-1001||extra-1||2|||s1|Hero|role-7|||12||0";

    /**
     * The real System.out, put back after each test so the redirection does not carry over.
     */
    private final PrintStream console = System.out;
    /**
     * Both writing and reading use UTF-8, so the Chinese messages compare exactly.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void captureUnityMessages() throws Exception {
        PlatformStandIn.start();
        // Autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(sent, true, "UTF-8"));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private String sent() throws Exception {
        // trim drops the trailing newline, and reset means an empty result shows that nothing was
        // sent since the last call.
        String text = sent.toString("UTF-8").trim();
        sent.reset();
        return text;
    }

    /**
     * A non-null appkey is written by reflection into the private field before setup() runs the
     * lifecycle, so init runs with that key; null keeps the activity's own key.
     */
    private static MainActivity start(String appkey) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (appkey != null) {
            Field field = MainActivity.class.getDeclaredField("appkey");
            field.setAccessible(true);
            field.set(controller.get(), appkey);
        }
        return controller.setup().get();
    }

    @Test
    public void initResultReachesTheGameObject() throws Exception {
        MainActivity activity = start(null);
        UnityHost.settle();
        // The object is named only after init has settled, so the result must be held and
        // delivered once a name exists.
        activity.setUnityGameObjectName("Game");
        assertEquals("UnitySendMessage Game onInitSuccess {}", sent());

        // A wrong key must produce onInitFailed carrying the platform's own message.
        activity = start("WRONG_KEY");
        UnityHost.settle();
        activity.setUnityGameObjectName("Game");
        assertEquals("UnitySendMessage Game onInitFailed {\"msg\":\"签名错误\"}", sent());
    }

    @Test
    public void lateInitResultStillReachesTheGame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Here the name is set before setup, the reverse of the order above; both orders must
        // deliver exactly one onInitSuccess.
        controller.get().setUnityGameObjectName("Game");
        controller.setup();
        UnityHost.settle();
        assertEquals("UnitySendMessage Game onInitSuccess {}", sent());
    }

    /** A started game whose object is set and whose init has succeeded. */
    private MainActivity game() throws Exception {
        MainActivity activity = start(null);
        UnityHost.settle();
        activity.setUnityGameObjectName("Game");
        assertEquals("UnitySendMessage Game onInitSuccess {}", sent());
        return activity;
    }

    /** Runs calls-file lines as UnityHost does, waiting for the SDK after each. */
    private static void play(MainActivity activity, String... lines) throws Exception {
        for (String line : lines) {
            // The -1 limit keeps trailing empty strings, so "a||" splits into three parts, not
            // one.
            UnityHost.call(activity, line.split("\\|", -1));
            UnityHost.settle();
        }
    }

    @Test
    public void loginSendsTheUidOrThePlatformsMessage() throws Exception {
        MainActivity activity = game();
        // A wrong password forwards the platform's message under onLoginFailed_sy, not
        // onLoginSuccess.
        play(activity, "requestLogin", "@dialog|player1|wrong|登录");
        assertEquals("UnitySendMessage Game onLoginFailed_sy {\"msg\":\"账号或密码错误\"}", sent());

        play(activity, "requestLogin", LOGIN);
        String login = sent();
        assertTrue(login, login.startsWith("UnitySendMessage Game onLoginSuccess {"));
        // The JSON starts at the first '{'; userId must be the platform uid and sessid the session
        // stored at init.
        JSONObject user = new JSONObject(login.substring(login.indexOf('{')));
        assertEquals("10001", user.getString("userId"));
        assertEquals(GameConfig.sessionId, user.getString("sessid"));

        // The next login offers the account that was saved.
        play(activity, "requestLogin");
        // Only the first EditText, the account field, is checked; the loop stops there.
        for (View view : UnityHost.views(ShadowDialog.getLatestDialog())) {
            if (view instanceof EditText) {
                assertEquals("player1", ((EditText) view).getText().toString());
                break;
            }
        }
    }

    @Test
    public void paymentNeedsLoginAndReportsTheClosedPayPage() throws Exception {
        MainActivity activity = game();
        // Paying before login shows a toast and sends nothing to the game.
        play(activity, PAY);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", sent());

        play(activity, "requestLogin", LOGIN);
        // Drains the login message so the checks below see only payment output.
        sent();
        play(activity, PAY);
        // The pay page is the WebView inside the latest dialog; get() fails the test when there is
        // none.
        View page = UnityHost.views(ShadowDialog.getLatestDialog()).stream()
                .filter(view -> view instanceof WebView).findFirst().get();
        assertTrue(shadowOf((WebView) page).getLastLoadedUrl().startsWith("https://api.platform.example/Pay/Cashier?billno="));
        // Nothing is sent while the page is open; closing it with @back reports onPaySuccess, with
        // orderId empty and cpOrderId taken from PAY.
        assertEquals("", sent());
        play(activity, "@back");
        assertEquals("UnitySendMessage Game onPaySuccess {\"orderId\":\"\",\"cpOrderId\":\"CP-1001\",\"extraParam\":\"\"}", sent());
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        MainActivity activity = game();
        play(activity, "requestLogin", LOGIN);
        sent();
        play(activity, "requestLogout");
        assertEquals("UnitySendMessage Game onLogoutSuccess success", sent());
        // The token must be cleared after logout, while the game gets onLogoutSuccess.
        assertEquals("", GameConfig.token);
    }

    @Test
    public void roleReportReachesThePlatform() throws Exception {
        MainActivity activity = game();
        // The positional fields of this line are reported as role data; the log line containing
        // 角色信息已记录 must hold each key=value pair listed below, and get() fails when no such line
        // was logged.
        play(activity, "requestUpdateRole|Hero||ibd|Server One|s1|12|3500|role-7||||0|||||||true");
        String recorded = ShadowLog.getLogsForTag("KLSDK").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("角色信息已记录")).findFirst().get();
        for (String field : new String[] {"type=enterServer", "gameserver=Server One", "gamesname=ibd",
                "characterpower=3500", "charactername=Hero", "characterlevel=12", "uid=0"}) {
            assertTrue(recorded, recorded.contains(field));
        }
    }

    @Test
    public void exitEndsTheProcessOnlyWhenConfirmed() throws Exception {
        MainActivity activity = game();
        // Cancelling the exit dialog sends nothing to the game.
        play(activity, "requestExit", "@dialog|取消");
        assertEquals("", sent());

        // From here System.exit throws a SecurityException whose message names the exit code; the
        // finally removes the security manager so later code can exit normally.
        UnityHost.interceptExit();
        try {
            play(activity, "requestExit", "@dialog|确定");
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // onExitSuccess is printed before exit is attempted, so it is in the buffer even though
        // the exit threw.
        assertEquals("UnitySendMessage Game onExitSuccess success", sent());
    }

    /** Robolectric 4.18.1 gives windows no display cutout, so the screen here has none. */
    @Test
    public void notchModeIsSetAndNoCutoutGivesEmptyInsets() throws Exception {
        MainActivity activity = start(null);
        activity.getNotchParams();
        UnityHost.settle();
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals("", activity.GetCutout());
    }

    @Test
    public void browserOpensTheUrl() throws Exception {
        MainActivity activity = start(null);
        // OpenBrowser returns a status text, and the started intent must be ACTION_VIEW with the
        // same URL string.
        assertEquals("打开浏览器成功", activity.OpenBrowser("https://example.com/news"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void apkInstallHandsTheInstallerAContentUri() throws Exception {
        MainActivity activity = start(null);
        // The file is not created here; its path under getFilesDir must map through the app's file
        // provider to a content URI, with read permission granted.
        activity.installationAPK(new File(activity.getFilesDir(), "update.apk").getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.brimetor.ibd.fileProvider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void universalIdIsTheOaidWhenTheDeviceGivesOne() throws Exception {
        MainActivity activity = start(null);
        // With no OAID, the ANDROID_ID written straight into secure settings is returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        assertEquals("android-id-1", activity.getUniversalID());

        // msa.oaid is set only while the activity starts and is cleared in finally, yet the OAID
        // is still returned afterwards, so it is captured at start.
        System.setProperty("msa.oaid", "oaid-1");
        try {
            activity = start(null);
        } finally {
            System.clearProperty("msa.oaid");
        }
        assertEquals("oaid-1", activity.getUniversalID());
    }
}
