/*
 * Static helpers that Unity can call to read device state and adjust the window, each fetching
 * UnityPlayer.currentActivity at call time. They cover screen and system bar sizes, window
 * brightness, the auto-rotate setting, build and memory details, and free storage. Calls that
 * change the window or the clipboard are posted to the UI thread and return before the change
 * happens, while the readers run on the caller's thread.
 */
package com.rennenex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class Util {

    final Activity activity = UnityPlayer.currentActivity;

    public static Point getDisplaySize() {
        Activity activity = UnityPlayer.currentActivity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static int getStatusBarHeight() {
        Activity activity = UnityPlayer.currentActivity;
        Rect rect = new Rect();
        Window window = activity.getWindow();
        // The top edge of the window's visible display frame is the number of pixels at the top
        // covered by system decoration, such as a shown status bar.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    public static int getNavigationBarHeight() {
        Activity activity = UnityPlayer.currentActivity;
        boolean hasMenuKey = ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey();
        // The framework dimension is looked up by name, and getIdentifier gives 0 when it is
        // absent; a device with a permanent menu key is also treated as having no bar, and whether
        // the bar is currently shown is not checked.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 && !hasMenuKey ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        // Reflects over every declared field of Build, private ones included, and writes lines
        // such as "MODEL:value"; a field that cannot be read prints a stack trace and is left out.
        Field[] fs = Build.class.getDeclaredFields();
        for (Field f : fs) {
            f.setAccessible(true);
            try {
                sb.append(f.getName() + ":" + f.get(null) + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static void SetBrightness(final float _Value) {
        // Clamps the input to the range 0 to 1, so -0.5 becomes 0, 1.7 becomes 1 and 0.4 is kept;
        // as a result, a negative override, which makes the window follow the system brightness,
        // cannot be set here.
        float __Value = (0 > _Value) ? 0 : _Value;
        __Value = (1 < __Value) ? 1 : __Value;
        final Activity _Activity = UnityPlayer.currentActivity;
        final float value = __Value;
        _Activity.runOnUiThread(new Runnable() {
            public void run() {
                WindowManager.LayoutParams lp = _Activity.getWindow().getAttributes();
                lp.screenBrightness = value;
                _Activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Reads the window's own override, not the system level, so before any SetBrightness it is the
     * default override value of -1; if reading fails, 1.0 is returned.
     */
    public static float GetBrightness() {
        Activity _Activity = UnityPlayer.currentActivity;
        float rt = 1.0f;
        try {
            WindowManager.LayoutParams lp = _Activity.getWindow().getAttributes();
            rt = lp.screenBrightness;
        } catch (Exception e) {
            rt = 1.0f;
        }
        return rt;
    }

    public static int GetScreenRotateLock() {
        Activity _Activity = UnityPlayer.currentActivity;
        int rotate = 0;
        try {
            // Gives the same 1 or 0 auto-rotate value that the watcher thread polls; any
            // exception, including one from a missing activity, yields 0.
            rotate = Settings.System.getInt(_Activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            rotate = 0;
        }
        return rotate;
    }

    private static void CopyToClipboard(final String _String) {
        final Activity _Activity = UnityPlayer.currentActivity;
        // Posted to the UI thread, and uses the older text ClipboardManager, which stores plain
        // text.
        _Activity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) _Activity.getWindow().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(_String);
            }
        });
    }

    /**
     * 端末情報を取得します.
     *
     * @return 端末情報の文字列.
     */
    public static String GetInfo() {

        // Labels are padded so all the colons line up in one column, and each entry ends with a
        // newline.
        String _Info = new String();
        _Info += "BOARD              : " + Build.BOARD + "\n";
        _Info += "BOOTLOADER         : " + Build.BOOTLOADER + "\n";
        _Info += "BRAND              : " + Build.BRAND + "\n";
        _Info += "CPU_ABI            : " + Build.CPU_ABI + "\n";
        _Info += "CPU_ABI2           : " + Build.CPU_ABI2 + "\n";
        _Info += "DEVICE             : " + Build.DEVICE + "\n";
        _Info += "DISPLAY            : " + Build.DISPLAY + "\n";
        _Info += "FINGERPRINT        : " + Build.FINGERPRINT + "\n";
        _Info += "HARDWARE           : " + Build.HARDWARE + "\n";
        _Info += "HOST               : " + Build.HOST + "\n";
        _Info += "ID                 : " + Build.ID + "\n";
        _Info += "MANUFACTURER       : " + Build.MANUFACTURER + "\n";
        _Info += "MODEL              : " + Build.MODEL + "\n";
        _Info += "PRODUCT            : " + Build.PRODUCT + "\n";
        _Info += "RADIO              : " + Build.RADIO + "\n";
        _Info += "TAGS               : " + Build.TAGS + "\n";
        _Info += "TIME               : " + Build.TIME + "\n";
        _Info += "TYPE               : " + Build.TYPE + "\n";
        _Info += "UNKNOWN            : " + Build.UNKNOWN + "\n";
        _Info += "USER               : " + Build.USER + "\n";
        _Info += "VERSION.CODENAME   : " + Build.VERSION.CODENAME + "\n";
        _Info += "VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n";
        _Info += "VERSION.RELEASE    : " + Build.VERSION.RELEASE + "\n";
        _Info += "VERSION.SDK        : " + Build.VERSION.SDK + "\n";
        _Info += "VERSION.SDK_INT    : " + Build.VERSION.SDK_INT + "\n";
        // Available system memory is converted from bytes to MB by integer division, so
        // 1,610,612,736 bytes gives 1536, though the label carries no unit; the storage figure
        // already arrives in MB.
        _Info += "AvailableMemory    : " + (Util.GetPhysicalMemoryByteSize() / 1024 / 1024) + "\n";
        _Info += "AvailableStorage   : " + Util.GetAvailableStorageSize() + " MB\n";

        return _Info;
    }


    /**
     * Heap that the JVM has already allocated but not yet filled, not system memory.
     */
    public static long GetFreeMemoryByteSize() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long GetUseMemoryByteSize() {
        // Allocated heap minus its free part is the heap currently in use.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long GetPhysicalMemoryByteSize() {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
        // availMem is the memory the system currently reports as available, not the device's
        // total.
        return info.availMem;
    }

    public static long GetAvailableStorageSize() {

        String path = Environment.getDataDirectory().getAbsolutePath();
        StatFs statFs = new StatFs(path);
        // Measures the app data partition, with both counts held as long before multiplying so a
        // large partition cannot overflow int; 2,000,000 blocks of 4,096 bytes give 8,192,000,000
        // bytes, which divides down to 7812 MB.
        long availableBlocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        long freeBytes = availableBlocks * blockSize;

        return freeBytes / 1024 / 1024;
    }
}
