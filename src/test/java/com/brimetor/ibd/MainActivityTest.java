package com.brimetor.ibd;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The jobs, through MainActivity as Unity calls it, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void captureUnityMessages() throws Exception {
        PlatformStandIn.start();
        System.setOut(new PrintStream(sent, true, "UTF-8"));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private String sent() throws Exception {
        String text = sent.toString("UTF-8").trim();
        sent.reset();
        return text;
    }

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
        activity.setUnityGameObjectName("Game");
        assertEquals("UnitySendMessage Game onInitSuccess {}", sent());

        activity = start("WRONG_KEY");
        UnityHost.settle();
        activity.setUnityGameObjectName("Game");
        assertEquals("UnitySendMessage Game onInitFailed {\"msg\":\"签名错误\"}", sent());
    }

    @Test
    public void lateInitResultStillReachesTheGame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().setUnityGameObjectName("Game");
        controller.setup();
        UnityHost.settle();
        assertEquals("UnitySendMessage Game onInitSuccess {}", sent());
    }
}
