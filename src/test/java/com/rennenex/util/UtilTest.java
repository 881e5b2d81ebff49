/*
 * Checks Util's static helpers against the activity launched by LaunchedMainActivity: screen
 * sizes, device and build text, memory and storage, window brightness, the auto-rotate setting and
 * the clipboard. Memory and storage are given fixed values through Robolectric's shadows, so the
 * megabyte figures can be compared exactly. Heap values change between calls and are checked only
 * for their bounds.
 */
package com.rennenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.lang.reflect.Method;

import jp.co.galsanix.girlsfootball.LaunchedMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends LaunchedMainActivity {
    @Test
    public void screenMetricsComeFromTheCurrentActivity() {
        Point expected = new Point();
        // The expected size is read from the same activity's display, so Util must measure the
        // current activity.
        activity.getWindowManager().getDefaultDisplay().getSize(expected);
        assertEquals(expected, Util.getDisplaySize());
        // The test expects a status bar height of 0 on this configuration.
        assertEquals(0, Util.getStatusBarHeight());
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBar = activity.getResources().getDimensionPixelSize(id);
        assertTrue(navigationBar > 0);
        // Navigation bar height follows the menu key: it is the system dimen when there is no
        // permanent menu key, and 0 when there is one.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        assertEquals(navigationBar, Util.getNavigationBarHeight());
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        assertEquals(0, Util.getNavigationBarHeight());
    }

    @Test
    public void deviceInfoListsBuildFieldsAndMemoryAndStorageInMegabytes() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1,610,612,736 bytes is 1536 × 1,048,576, so GetInfo shows AvailableMemory 1536, while
        // GetPhysicalMemoryByteSize returns the raw byte count.
        memory.availMem = 1_610_612_736L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Two million available blocks at Robolectric's 4096-byte block size is 8,192,000,000
        // bytes, or 7812.5 MiB, which is reported as the whole number 7812.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);

        assertTrue(Util.getDeviceInfo().contains("MODEL:" + Build.MODEL + "\n"));
        String info = Util.GetInfo();
        // GetInfo pads each name to a fixed column before the colon and ends every entry with a
        // newline. It starts with BOARD and ends with memory, then storage.
        assertTrue(info.startsWith("BOARD              : " + Build.BOARD + "\n"));
        assertTrue(info.contains("VERSION.SDK_INT    : " + Build.VERSION.SDK_INT + "\n"));
        assertTrue(info.endsWith("AvailableMemory    : 1536\nAvailableStorage   : 7812 MB\n"));
        assertEquals(1_610_612_736L, Util.GetPhysicalMemoryByteSize());
        assertEquals(7812, Util.GetAvailableStorageSize());
    }

    @Test
    public void freeAndUsedMemoryAreTheHeapAtTheCall() {
        Runtime runtime = Runtime.getRuntime();
        // Only bounds can be checked, since the heap changes between calls: both values must be
        // positive and their sum no more than the maximum heap.
        long used = Util.GetUseMemoryByteSize();
        long free = Util.GetFreeMemoryByteSize();
        assertTrue(free > 0 && used > 0);
        assertTrue(used + free <= runtime.maxMemory());
    }

    @Test
    public void brightnessIsClampedToTheWindowOverride() {
        // A negative value is the window's default of no brightness override.
        assertTrue(Util.GetBrightness() < 0);
        // Values outside 0 to 1 are clamped, so 1.7 becomes 1 and -0.5 becomes 0, each checked
        // with no tolerance.
        Util.SetBrightness(1.7f);
        assertEquals(1f, Util.GetBrightness(), 0f);
        Util.SetBrightness(-0.5f);
        assertEquals(0f, Util.GetBrightness(), 0f);
        Util.SetBrightness(0.25f);
        // The value set ends up in the window attributes' screenBrightness.
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void rotateLockFollowsTheAutoRotateSetting() {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // GetScreenRotateLock returns the ACCELEROMETER_ROTATION setting as stored: 1 with
        // auto-rotate on and 0 with it off.
        assertEquals(1, Util.GetScreenRotateLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertEquals(0, Util.GetScreenRotateLock());
    }

    @Test
    public void copyToClipboardSetsTheText() throws Exception {
        // CopyToClipboard is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method copy = Util.class.getDeclaredMethod("CopyToClipboard", String.class);
        copy.setAccessible(true);
        copy.invoke(null, "kickoff");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back as the first item of the primary clip.
        assertEquals("kickoff", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
