/*
 * Checks GCMMain's two entry points on the launched MainActivity. checkPlayServices returns a text
 * result and may show an error dialog whose dismissal reports back to Unity.
 * registerInBackground's token reaches Unity only later, through the main looper. Device states
 * are arranged by installing the com.android.vending package or by opening an install session for
 * com.google.android.gms, and results are read from ShadowDialog and unityMessages.
 */
package jp.rennenex.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.rennenex.util.MainActivity;

import java.util.List;

import jp.co.galsanix.girlsfootball.LaunchedMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GCMMainTest extends LaunchedMainActivity {
    /**
     * Without this package the tests expect SERVICE_INVALID and no dialog; with it, they expect
     * google and a dialog.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
    }

    /**
     * Shared by two tests: the result is returned for the caller to check, while the dialog must
     * be showing beforehand and dismissed after the positive button is pressed and the looper
     * drained.
     */
    private String checkThenPressInstall(String objName) {
        installPlayStore();
        String result = GCMMain.checkPlayServices(activity, objName, "OnCheck");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void missingPlayServicesGiveGoogleAndADialogWhoseDismissalSendsCancel() {
        assertEquals("google", checkThenPressInstall("GCM"));
        // Dismissing the dialog sends cancel to the given method on the given object.
        assertEquals(List.of("GCM.OnCheck(cancel)"), unityMessages());
    }

    @Test
    public void twoQuickChecksShowEachDialogOnItsOwnActivity() throws InterruptedException {
        installPlayStore();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = other.get();
        // Both checks run on a thread other than the UI thread before any posted work runs, so
        // each dialog must stay tied to the activity its own call was given.
        List<Dialog> shown = dialogsShownAfterUnityThread(() -> {
            GCMMain.checkPlayServices(activity, "GCM", "OnCheck");
            GCMMain.checkPlayServices(second, "GCM", "OnCheck");
        });
        assertEquals(activity, activityOf(shown.get(0)));
        assertEquals(second, activityOf(shown.get(1)));
        other.pause().stop().destroy();
    }

    /**
     * A dialog's context may wrap the activity in one or more ContextWrapper layers, so base
     * contexts are unwrapped until an Activity appears.
     */
    private static Context activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Test
    public void emptyObjectNameSendsNothingOnDismissal() {
        // An empty object name still returns google and shows the dialog, but dismissing it sends
        // nothing.
        assertEquals("google", checkThenPressInstall(""));
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void noPlayStoreGivesTheErrorTextWithoutDialog() {
        assertEquals("SERVICE_INVALID", GCMMain.checkPlayServices(activity, "GCM", "OnCheck"));
        assertNull(ShadowDialog.getLatestDialog());
        // With no dialog to show, the activity is left running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unresolvableErrorFinishesTheActivity() throws Exception {
        installPlayStore();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("com.google.android.gms");
        // The test expects an open install session for com.google.android.gms to make the check
        // return false and finish the activity.
        activity.getPackageManager().getPackageInstaller().createSession(params);
        assertEquals("false", GCMMain.checkPlayServices(activity, "GCM", "OnCheck"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, draining the main looper on each pass so
     * work posted to the UI thread runs, and stops at the first message.
     */
    private List<String> register(String senderId) throws InterruptedException {
        GCMMain.registerInBackground(activity, "GCM", "OnRegId", senderId);
        for (int i = 0; i < 100 && unityMessages().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unityMessages();
    }

    @Test
    public void registrationSendsTheToken() throws Exception {
        // InstanceID keeps one id in the app's preferences and digests it with the sender id and
        // scope, so the token computed here for scope GCM is expected to match the one
        // registration sends.
        String token = InstanceID.getInstance(activity).getToken("123456789", "GCM", null);
        assertEquals(List.of("GCM.OnRegId(" + token + ")"), register("123456789"));
    }

    @Test
    public void refusedSenderIdSendsAnEmptyToken() throws Exception {
        // InstanceID accepts only all-digit sender ids, so abc is refused and Unity gets an empty
        // token.
        assertEquals(List.of("GCM.OnRegId()"), register("abc"));
    }
}
