/*
 * Checks the dialog that the Unity side opens by passing one string whose fields are split on the
 * backspace character \b: title, message, then up to three button labels. Each test runs against a
 * freshly launched MainActivity from LaunchedMainActivity and reads the shown dialog through
 * Robolectric's ShadowDialog. Buttons are clicked through press, which then drains the main looper
 * so the click's work finishes. Presses are checked by the messages that reached Unity, gathered
 * by unityMessages.
 */
package com.rennenex.nativedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.co.galsanix.girlsfootball.LaunchedMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest extends LaunchedMainActivity {

    /**
     * Robolectric records each dialog shown, and this returns the most recent one, cast so its
     * buttons can be read.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted to the UI thread, so
     * the sent message is in place before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the dialog the way the Unity side does: no-argument constructor, then Init with the
     * game object name that replies go to, then Popup with the joined fields.
     */
    private static void forUnity(String data) {
        NativeDialog dialog = new NativeDialog();
        dialog.Init("Dialog");
        dialog.Popup(data);
    }

    @Test
    public void unityDialogShowsFieldsAndSendsEachButton() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            // Opens a new dialog on each pass, so every button is pressed on a fresh dialog and
            // latest finds the one just opened.
            forUnity("Title\bMessage\bOK\bCancel\bLater");
            AlertDialog dialog = latest();
            assertTrue(dialog.isShowing());
            assertEquals("Title", shadowOf(dialog).getTitle().toString());
            assertEquals("Message", shadowOf(dialog).getMessage().toString());
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
            press(dialog, button);
        }
        // Positive, negative and neutral map to indexes 0, 1 and 2, sent as CallFromNative to the
        // object named in Init, in the order pressed.
        assertEquals(List.of("Dialog.CallFromNative(0)", "Dialog.CallFromNative(1)", "Dialog.CallFromNative(2)"), unityMessages());
    }

    @Test
    public void twoQuickCallsFromUnityThreadKeepEachDialogsText() throws InterruptedException {
        NativeDialog dialog = new NativeDialog();
        dialog.Init("Dialog");
        // Both Popup calls run back to back on a separate thread before the main looper runs. The
        // titles then show that each dialog kept its own text rather than the later call's.
        List<Dialog> shown = dialogsShownAfterUnityThread(() -> {
            dialog.Popup("First\bOne\bOK");
            dialog.Popup("Second\bTwo\bYes");
        });
        assertEquals("First", shadowOf((AlertDialog) shown.get(0)).getTitle().toString());
        assertEquals("Second", shadowOf((AlertDialog) shown.get(1)).getTitle().toString());
        press((AlertDialog) shown.get(0), AlertDialog.BUTTON_POSITIVE);
        press((AlertDialog) shown.get(1), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void threeFieldsGiveOnlyPositiveAndTwoFieldsNoDialog() {
        // With three fields only the positive button gets a label, and the negative and neutral
        // buttons stay GONE.
        forUnity("Title\bMessage\bOK");
        AlertDialog dialog = latest();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // Clears the recorded dialogs, so a null latest dialog shows that two fields open nothing.
        ShadowDialog.reset();
        forUnity("Title\bMessage");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void javaDialogLeavesOutNullButtonsAndSendsNothing() {
        // The Activity constructor takes five separate strings and no Init call, and a null label
        // leaves that button out.
        new NativeDialog(UnityPlayer.currentActivity).Popup("Java", "From Java", "OK", "No", null);
        AlertDialog dialog = latest();
        assertEquals("Java", shadowOf(dialog).getTitle().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Pressing buttons on this dialog sends no message to Unity, unlike the string-based one.
        assertTrue(unityMessages().isEmpty());
    }
}
