/*
 * Plays the game's side end to end on one Robolectric device and prints each result instead of
 * asserting, finishing with every message that reached Unity, in order. It first sets up the
 * device: the com.android.vending package, no menu key, fixed storage and memory, and auto-rotate
 * on. Because it does not extend LaunchedMainActivity, it launches MainActivity itself, then walks
 * through rotate-lock reports, Util calls, both NativeDialog forms and the GCMMain calls. Order
 * matters: press acts on the most recent dialog, so each press must follow the call that opened
 * it, and the activity is destroyed only after the registrations have had time to answer.
 */
package jp.co.galsanix.girlsfootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.rennenex.nativedialog.NativeDialog;
import com.rennenex.util.MainActivity;
import com.rennenex.util.Util;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import jp.rennenex.GCM.GCMMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * Does the Unity game's part: launches MainActivity on a Robolectric phone, calls each of the
 * plug-in's jobs as the game's scripts would, and prints what comes back.
 * Run with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void run() throws Exception {
        // The phone: Play Store without Play services, no menu key, given storage and memory.
        Context app = RuntimeEnvironment.getApplication();
        // With this package present, GCMMainTest expects checkPlayServices to return google and
        // show a dialog.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        // These are the same figures as UtilTest uses, so storage prints 7812 and GetInfo's memory
        // line prints 1536.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1_610_612_736L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Auto-rotate is on before launch, so the first report carries 1.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        // Launch, report the rotate lock, change it once, replace the intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        print("UnityPlayer.currentActivity", UnityPlayer.currentActivity);
        // The sleeps give the rotate thread time to send the first report and then the change to
        // 0, before reports are turned off again.
        MainActivity.EnableRotateLockMan(true);
        Thread.sleep(400);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Thread.sleep(400);
        MainActivity.EnableRotateLockMan(false);
        // A new intent replaces the rotate thread, as MainActivityTest checks.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));

        // Util: screen, device info, memory and storage, brightness, rotate lock, clipboard.
        print("getDisplaySize", Util.getDisplaySize());
        print("getStatusBarHeight", Util.getStatusBarHeight());
        print("getNavigationBarHeight", Util.getNavigationBarHeight());
        print("getDeviceInfo", "\n" + Util.getDeviceInfo());
        print("GetInfo", "\n" + Util.GetInfo());
        print("GetPhysicalMemoryByteSize", Util.GetPhysicalMemoryByteSize());
        print("GetAvailableStorageSize", Util.GetAvailableStorageSize());
        print("GetFreeMemoryByteSize", Util.GetFreeMemoryByteSize());
        print("GetUseMemoryByteSize", Util.GetUseMemoryByteSize());
        print("GetBrightness before SetBrightness", Util.GetBrightness());
        // 1.7 is clamped, so the next read prints 1.0.
        Util.SetBrightness(1.7f);
        print("GetBrightness after SetBrightness(1.7)", Util.GetBrightness());
        print("GetScreenRotateLock", Util.GetScreenRotateLock());
        // CopyToClipboard is private, so reflection reaches it, and the null receiver works
        // because the method is static.
        Method copy = Util.class.getDeclaredMethod("CopyToClipboard", String.class);
        copy.setAccessible(true);
        copy.invoke(null, "kickoff");
        print("clipboard", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // The Unity dialog, built as AndroidJavaObject does; press "Later".
        Constructor<NativeDialog> make = NativeDialog.class.getDeclaredConstructor();
        make.setAccessible(true);
        NativeDialog dialog = make.newInstance();
        dialog.Init("Dialog");
        dialog.Popup("Title\bMessage\bOK\bCancel\bLater");
        // Neutral is the third button, so Unity gets Dialog.CallFromNative(2).
        press(AlertDialog.BUTTON_NEUTRAL);
        // The Java dialog; press "OK" (it sends nothing).
        Constructor<NativeDialog> makeFor = NativeDialog.class.getDeclaredConstructor(android.app.Activity.class);
        makeFor.setAccessible(true);
        // Null labels leave out the negative and neutral buttons, and this form sends nothing when
        // pressed.
        makeFor.newInstance(UnityPlayer.currentActivity).Popup("Java", "From Java", "OK", null, null);
        press(AlertDialog.BUTTON_POSITIVE);

        // Play services check; press the error dialog's button.
        print("checkPlayServices", GCMMain.checkPlayServices(UnityPlayer.currentActivity, "GCM", "OnPlayServices"));
        // GCMMainTest shows that pressing the error dialog's positive button dismisses it and
        // sends cancel, here to GCM.OnPlayServices.
        press(AlertDialog.BUTTON_POSITIVE);

        // Push registration, then a refused sender id.
        GCMMain.registerInBackground(UnityPlayer.currentActivity, "GCM", "OnRegId", "123456789");
        GCMMain.registerInBackground(UnityPlayer.currentActivity, "GCM", "OnRegId", "");
        // Waits about five seconds in 100 ms steps, draining the main looper each time so anything
        // the registrations posted to the UI thread runs.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        controller.pause().stop().destroy();
        System.out.println("Messages that reached Unity, in order:");
        // unityMessages reads the messages logged under the Unity tag, and it works here even
        // though this class does not extend LaunchedMainActivity.
        for (String message : LaunchedMainActivity.unityMessages()) {
            System.out.println("  " + message);
        }
    }

    private static void press(int button) {
        // Acts on the most recent dialog, so it must come right after the call that opened it. The
        // title, message and button label are printed before the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " -> pressing " + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String name, Object value) {
        System.out.println(name + ": " + value);
    }
}
