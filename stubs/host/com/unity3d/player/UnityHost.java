package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brimetor.ibd.MainActivity;
import com.cyrelia.network.api.ApiThread;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the Unity game: starts MainActivity as Unity would, then runs the calls file given
 * by -Dunity.calls a line at a time.
 *   method|arg|...          calls that public method of MainActivity with those strings
 *   @dialog|text...|button  types the texts into the shown dialog's text fields in order, then
 *                           clicks the button with that label
 *   @back                   cancels the shown dialog
 *   # ...                   a comment
 * {files} in a line stands for the app's files folder, where a game saves what it downloads.
 * After each line it waits for the SDK's requests and runs the main looper, then prints the call's
 * return value (if any), the UnitySendMessage lines and each activity that the app started.
 * Run: mvn -q test -Dtest=UnityHost -Dunity.calls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Throwable {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        interceptExit();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")))) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    // Unlike a Unity game, which can pass numbers, booleans and objects through
                    // AndroidJavaObject.Call, every argument here is a String, so only
                    // MainActivity methods with all-String parameters can be called.
                    Object result = call(activity, line.replace("{files}", activity.getFilesDir().getPath()).split("\\|", -1));
                    settle();
                    if (result != null) {
                        System.out.println("returned " + result);
                    }
                } catch (Throwable e) {
                    while (e.getCause() != null && !(e instanceof SecurityException)) {
                        e = e.getCause();
                    }
                    if (!(e instanceof SecurityException)) {
                        throw e;
                    }
                    System.out.println(e.getMessage() + " ends the run");
                    return;
                }
                for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("started " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
                }
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** From here on, System.exit throws a SecurityException that names it instead of ending the JVM. */
    public static void interceptExit() {
        // A real game's System.exit ends the process; here it becomes a SecurityException, and
        // run() prints it and stops reading the calls file.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    public static Object call(MainActivity activity, String[] parts) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (parts[0].equals("@back")) {
            dialog.onBackPressed();
        } else if (parts[0].equals("@dialog")) {
            List<View> views = views(dialog);
            int next = 1;
            for (View view : views) {
                if (view instanceof EditText && next < parts.length - 1) {
                    ((EditText) view).setText(parts[next++]);
                }
            }
            for (View view : views) {
                if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(parts[parts.length - 1])) {
                    view.performClick();
                }
            }
        } else {
            Class<?>[] types = new Class<?>[parts.length - 1];
            java.util.Arrays.fill(types, String.class);
            Method method = MainActivity.class.getMethod(parts[0], types);
            Object result = method.invoke(activity, (Object[]) java.util.Arrays.copyOfRange(parts, 1, parts.length));
            return method.getReturnType() == void.class ? null : String.valueOf(result);
        }
        return null;
    }

    /** The dialog's views, depth first. */
    public static List<View> views(Dialog dialog) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** Waits for every ApiThread and runs the main looper until neither has work left. */
    public static void settle() throws InterruptedException {
        boolean busy;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof ApiThread && thread.isAlive()) {
                    thread.join();
                    busy = true;
                }
            }
        } while (busy || !shadowOf(Looper.getMainLooper()).isIdle());
    }
}
