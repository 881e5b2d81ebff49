/*
 * Checks MainActivity's background thread that watches the auto-rotate setting and reports it to
 * Unity as Canvas.OnRotateScreenLock, with an orientation letter and the setting value. The thread
 * is read by reflection from the private rotateThread field. Reports are turned on and off with
 * EnableRotateLockMan and read back from unityMessages.
 */
package com.rennenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import jp.co.galsanix.girlsfootball.LaunchedMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LaunchedMainActivity {

    /**
     * Polls up to 40 times at 50 ms, about two seconds, and stops as soon as count messages have
     * arrived; otherwise it returns whatever is there at the end.
     */
    private static List<String> waitForMessages(int count) throws InterruptedException {
        for (int i = 0; i < 40 && unityMessages().size() < count; i++) {
            Thread.sleep(50);
        }
        return unityMessages();
    }

    private void setAutoRotate(int value) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
    }

    /**
     * The field is private, so reflection is needed to see which thread the activity holds.
     */
    private Thread rotateThread() throws Exception {
        Field field = MainActivity.class.getDeclaredField("rotateThread");
        field.setAccessible(true);
        return (Thread) field.get(activity);
    }

    @Test
    public void launchStartsRotateThreadThatNewIntentReplacesAndDestroyStops() throws Exception {
        assertSame(activity, UnityPlayer.currentActivity);
        Thread first = rotateThread();
        assertTrue(first.isAlive());

        // A new intent swaps in a fresh thread, and the old one must end, which join with a
        // two-second limit then checks.
        controller.newIntent(new Intent("next"));
        Thread second = rotateThread();
        assertNotSame(first, second);
        assertEquals("next", activity.getIntent().getAction());
        first.join(2000);
        assertFalse(first.isAlive());

        // After destroy the field is null and the second thread ends too.
        controller.pause().stop().destroy();
        assertNull(rotateThread());
        second.join(2000);
        assertFalse(second.isAlive());
    }

    @Test
    public void reportsRotateLockAtFirstAndOnceOnEachChangeUntilSwitchedOff() throws Exception {
        // Setting changes made before EnableRotateLockMan(true) are not reported.
        setAutoRotate(1);
        Thread.sleep(300);
        assertTrue(unityMessages().isEmpty());

        MainActivity.EnableRotateLockMan(true);
        // Turning reports on sends the current value once: p for portrait, and 1 for auto-rotate
        // on.
        assertEquals(List.of("Canvas.OnRotateScreenLock(p,1)"), waitForMessages(1));
        // The sleep gives the thread time to notice the change, and exactly one new message is
        // expected for it.
        setAutoRotate(0);
        Thread.sleep(400);
        assertEquals(List.of("Canvas.OnRotateScreenLock(p,1)", "Canvas.OnRotateScreenLock(p,0)"),
                unityMessages());

        // After reports are switched off, a later change adds no third message.
        MainActivity.EnableRotateLockMan(false);
        Thread.sleep(300);
        setAutoRotate(1);
        Thread.sleep(600);
        assertEquals(2, unityMessages().size());
    }

    /**
     * The land qualifier runs the test in landscape, so the letter becomes l.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeReportsL() throws Exception {
        setAutoRotate(1);
        MainActivity.EnableRotateLockMan(true);
        assertEquals(List.of("Canvas.OnRotateScreenLock(l,1)"), waitForMessages(1));
    }
}
