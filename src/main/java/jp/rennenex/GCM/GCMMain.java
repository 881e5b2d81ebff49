/*
 * Bridges a Unity game to Google Play services and GCM. checkPlayServices returns an availability
 * string and, for resolvable errors, shows the platform's error dialog on the UI thread.
 * registerInBackground fetches a GCM registration token off the UI thread and delivers it to a
 * named Unity object and method through UnitySendMessage. Static fields keep the last API
 * instance, activity, result code and application context between calls.
 */
package jp.rennenex.GCM;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMMain {
  
  private static final String TAG =
          "Unity - GCMMain";

  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  
  private static Context context;
  private static GoogleApiAvailability m_api;
  private static Activity m_activity;
  private static int m_resultCode;
  
  //  Google Play 開発者サービスの利用可否チェック

  public static String checkPlayServices(
          final Activity activity, final String objName, final String funcName) {
    // Results are "true" when available, "google" when a dialog is scheduled, the platform's error
    // string for other resolvable codes, and "false" otherwise.
    String ret = "false";
    m_api = GoogleApiAvailability.getInstance();
    int resultCode = m_api.isGooglePlayServicesAvailable(activity);
    if (resultCode == ConnectionResult.SUCCESS) {
      ret = "true";
    } else {
      if (m_api.isUserResolvableError(resultCode)) {
        ret = m_api.getErrorString(resultCode);
        if (resultCode == ConnectionResult.SERVICE_MISSING ||
            resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
            resultCode == ConnectionResult.SERVICE_DISABLED) {
          // The runnable reads this call's own activity and result, so a second call before it
          // runs keeps them.
          m_activity = activity;
          m_resultCode= resultCode;
          // The dialog is built and shown later on the UI thread, so this method returns "google"
          // before it appears.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Dialog dialog = null;
              try {
                dialog = m_api.getErrorDialog(
                    activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                  // Back presses and outside taps can't close the dialog; when it is dismissed by
                  // other means, Unity gets "cancel" unless objName is empty.
                  dialog.setCancelable(false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      if(!objName.isEmpty())
                        UnityPlayer.UnitySendMessage(objName, funcName, "cancel");
                    }
                  });
                }
              } catch(Exception ex) {
                // A failure while building the dialog skips showing it, and Unity gets no message.
                dialog = null;
              }
              if (dialog != null) dialog.show();
            }
          });
          ret = "google";
        }
      } else {
        // Errors the user can't resolve close the calling activity.
        activity.finish();
        ret = "false";
      }
    }
    return ret;
  }

  //  RegID 取得 AsyncTask（結果を Unity へ送信）

  public static void registerInBackground(
          final Context ctx, final String objName, final String funcName, final String projNo) {
    Activity activity = UnityPlayer.currentActivity;
    // Stores the application context in the static field; the token request itself uses the ctx
    // argument.
    context = activity.getApplicationContext();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
    // The task is created and executed inside runOnUiThread, the thread AsyncTask expects.
    new AsyncTask<Void,Void,String>() {
      @Override
      protected String doInBackground(Void... params) {
        String regid = "";
          try {
            // On IOException regid stays empty, and that empty string is still sent to Unity in
            // onPostExecute.
            regid = InstanceID.getInstance(ctx).getToken(projNo, "GCM", null);
          } catch (IOException ex) {
            Log.e(TAG, "RegID 取得失敗: " + ex.getMessage());
          }
          return regid;
      }
      
      @Override
      protected void onPostExecute(String regid) {
        UnityPlayer.UnitySendMessage(objName, funcName, regid);
      }
    }.execute(null, null, null);
      }
    });
  }
  
}
