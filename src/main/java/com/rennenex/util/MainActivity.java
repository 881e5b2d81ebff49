/*
 * Unity host activity that keeps one background thread watching the system auto-rotate setting and
 * reporting it to Unity. Each incoming intent, including the launch intent handed over by
 * onCreate, stops the previous watcher and starts a new one, and onDestroy stops the last one. The
 * static flag set through EnableRotateLockMan decides whether a watcher polls or idles, and every
 * watcher reads that same flag.
 */
package com.rennenex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    public final static String TAG = "UtilActivity";

    // 画面回転固定チェック用
    private static boolean enableRotateCheck = false;
    private RotateThread rotateThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);

        setIntent(intent);

        // 既存のスレッドを停止
        if (rotateThread != null) {
            rotateThread.quit();
        }

        // 画面回転チェックスレッド開始
        rotateThread = new RotateThread();
        rotateThread.start();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // スレッド停止
        if (rotateThread != null) {
            rotateThread.quit();
            rotateThread = null;
        }
        super.onDestroy();
    }

    /**
     * The first time a watcher sees this true it reports the current value; after that only
     * changes are reported, including one made while the flag was false, because oldRotate keeps
     * the last value seen.
     */
    public static void EnableRotateLockMan(boolean sw) {
        enableRotateCheck = sw;
    }


    // 画面回転固定設定の変化を検出
    class RotateThread extends Thread {
        private volatile boolean isActive = false;
        private volatile boolean isInitEnd = false;
        private volatile int oldRotate;

        RotateThread() {
            isActive = true;
            isInitEnd = false;
        }

        void quit() {
            isActive = false;
        }

        /**
         * ACCELEROMETER_ROTATION is 1 when auto-rotate is on and 0 when it is off; a missing
         * activity or any failure also gives 0, which reads the same as rotation being locked.
         */
        int getRotate() {
            int rotate = 0;
            Activity _Activity = null;
            try {
                _Activity = UnityPlayer.currentActivity;
            } catch (Exception e) {
                rotate = 0;
            }
            try {
                rotate = _Activity == null ? 0 : Settings.System.getInt(_Activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Exception e) {
                rotate = 0;
            }
            return rotate;
        }

        void checkRotate(int rotate) {
            String dir = "";
            // Pairs the activity's current orientation with the setting, so "p,1" means portrait
            // with auto-rotate on; any orientation other than portrait or landscape leaves dir
            // empty and nothing is sent.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    dir = "p," + rotate;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    dir = "l," + rotate;
                    break;
            }
            if (dir != "") {
                UnityPlayer.UnitySendMessage("Canvas", "OnRotateScreenLock", dir);
            }

            Log.d(TAG, "rotateThread" + rotate);
        }

        @Override
        synchronized public void run() {
            // When enabled, the loop reports once on its first pass, then polls about every 100 ms
            // and reports only when the setting changes, not when the device is merely turned.
            // When disabled, it sleeps 500 ms per pass.
            while (!interrupted() && isActive) {
                if (enableRotateCheck) {
                    // 画面回転チェック
                    if (!isInitEnd) {
                        isInitEnd = true;
                        oldRotate = getRotate();
                        checkRotate(oldRotate);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    int nowRotate = getRotate();
                    if (oldRotate != nowRotate) {
                        oldRotate = nowRotate;
                        checkRotate(oldRotate);
                    }
                } else {
                    // Performance-save
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
