/*
 * Shows a native Android alert dialog with a title, message and up to three buttons, and reports
 * the pressed button to a Unity game object. In Unity mode the no-argument constructor is used,
 * and Init must run before any Popup because it supplies the activity that Popup posts to; the
 * Activity constructor sets that activity directly but switches the callbacks off. The
 * packed-string Popup splits its input and passes the pieces to the five-argument Popup, whose
 * button listeners call the On* methods.
 */
package com.rennenex.nativedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class NativeDialog {
    final String LogTag = "test";

    Activity m_activity = null;
    boolean m_isUnity;
    String m_gameObjectName = null;
    String m_strTitle;
    String m_strMessage;
    String m_strButtonPositive;
    String m_strButtonNegative;
    String m_strButtonNeutral;

    NativeDialog() {
        m_isUnity = true;
    }

    NativeDialog(Activity activity) {
        m_activity = activity;
        m_gameObjectName = null;
        m_isUnity = false;
    }

    public void Init(String gameObjectName) {
        m_activity = UnityPlayer.currentActivity;
        m_gameObjectName = gameObjectName;
    }

    public void Popup(final String data) {

        // The literal "\b" is a backspace character, so that is the field separator, and limit 0
        // drops trailing empty fields; for example "Title\bMessage\bOK" gives three parts and a
        // dialog with only a positive button.
        String[] parts = data.split("\b", 0);

        String s_title = null;
        String s_message = null;
        String s_buttonPos = null;
        String s_buttonNeg = null;
        String s_buttonNeu = null;

        if (parts.length >= 1)
            s_title = parts[0];

        if (parts.length >= 2)
            s_message = parts[1];

        if (parts.length >= 3)
            s_buttonPos = parts[2];

        if (parts.length >= 4)
            s_buttonNeg = parts[3];

        if (parts.length >= 5)
            s_buttonNeu = parts[4];

        // With fewer than three parts there is no positive label and no dialog is shown; an empty
        // middle field, as in "T\bM\bOK\b\bLater", yields an empty but non-null negative label.
        if (parts.length >= 3)
            Popup(s_title, s_message, s_buttonPos, s_buttonNeg, s_buttonNeu);

    }

    public void Popup(final String str_title, final String str_message, final String str_buttonPos, final String str_buttonNeg, final String str_buttonNeu) {
        // The runnable reads this call's own arguments, so a second call before it runs keeps
        // the first dialog's text.
        m_strTitle = str_title;
        m_strMessage = str_message;
        m_strButtonPositive = str_buttonPos;
        m_strButtonNegative = str_buttonNeg;
        m_strButtonNeutral = str_buttonNeu;
        // Building and showing are posted to the activity's UI thread, so Popup may be called from
        // another thread, such as Unity's.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialogBuilder;
                alertDialogBuilder = new AlertDialog.Builder(m_activity);
                alertDialogBuilder.setMessage(str_message);
                // Back presses and outside touches do not dismiss it, so a button press, with its
                // callback, is the only way to close it.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(str_title);
                alertDialogBuilder.setPositiveButton(str_buttonPos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OnPositive();
                    }
                });
                if (str_buttonNeg != null)
                    alertDialogBuilder.setNegativeButton(str_buttonNeg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            OnNegative();
                        }
                    });
                if (str_buttonNeu != null)
                    alertDialogBuilder.setNeutralButton(str_buttonNeu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            OnNeutral();
                        }
                    });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Sends code 0 to CallFromNative on the object given to Init; the negative and neutral
     * handlers send 1 and 2, and with the Activity constructor none of them sends anything.
     */
    public void OnPositive() {
        if (m_isUnity)
            UnityPlayer.UnitySendMessage(m_gameObjectName, "CallFromNative", "0");
    }

    public void OnNegative() {
        if (m_isUnity)
            UnityPlayer.UnitySendMessage(m_gameObjectName, "CallFromNative", "1");
    }

    public void OnNeutral() {
        if (m_isUnity)
            UnityPlayer.UnitySendMessage(m_gameObjectName, "CallFromNative", "2");
    }
}
