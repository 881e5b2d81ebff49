package jp.co.galsanix.girlsfootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.rennenex.util.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Launches MainActivity before each test and destroys it after, as Android does for Unity. */
public abstract class LaunchedMainActivity {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The messages that reached the Unity stand-in, in order. */
    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
    }

    /** Makes the calls on another thread, as Unity does, then lets the UI thread show the dialogs they posted. */
    public static List<Dialog> dialogsShownAfterUnityThread(Runnable calls) throws InterruptedException {
        Thread unity = new Thread(calls);
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs();
    }

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        MainActivity.EnableRotateLockMan(false);
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
