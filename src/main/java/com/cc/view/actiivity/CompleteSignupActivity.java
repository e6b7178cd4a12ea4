/*
 * Shows the sign-up completion layout for fifteen seconds, then replaces itself with MainActivity
 * through a Runnable posted on a Handler. On every resume it sets window flags so the screen turns
 * on and the activity shows over, and dismisses, the lock screen. Two helpers share the metrics
 * field. setLayoutParameter fills it along with the static width and height, and
 * getStatusBarHeight reads it to map screen density to a fixed pixel height, so setLayoutParameter
 * must run first.
 */
package com.cc.view.actiivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.evbelio.app.MainActivity;
import com.evbelio.app.R;

public class CompleteSignupActivity extends FragmentActivity {
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;

    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    /**
     * Static, so these values are shared by every instance and readable without one; only
     * setLayoutParameter writes them.
     */
    public static int widthScreen, heightScreen;
    public static boolean sendSMS = false;
    // Opens the main screen once the delay has passed
    Runnable mRunnable = new Runnable() {
        public void run() {
            Intent in = new Intent(CompleteSignupActivity.this, MainActivity.class);
            startActivity(in);
            // Finishing after the start keeps this screen off the back stack, so Back from
            // MainActivity does not return here.
            finish();
        }
    };
    private Context context;
    private Window wind;

    // attributes
    private int statusBarHeight;
    private int titleBarHeight;
    private DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_completesignup);

        final Handler handle = new Handler();
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate, so the Runnable runs on the UI thread after 15000 ms (15 s).
        handle.postDelayed(mRunnable, 15000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate, so the flags are applied again each time the
        // activity returns to the foreground.
        wind = CompleteSignupActivity.this.getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public void setLayoutParameter() {
        try {
            // Any exception here is only printed, which leaves metrics and the static sizes at
            // their previous values.
            Display display = getWindowManager().getDefaultDisplay();
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            widthScreen = metrics.widthPixels;
            heightScreen = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getStatusBarHeight() {
        int result = 0;
        try {
            // get the current screen density
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: {
                    // low density screen
                    result = LOW_DPI_STATUS_BAR_HEIGHT;
                    break;
                }
                case DisplayMetrics.DENSITY_MEDIUM: {
                    // medium density screen
                    result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                    break;
                }
                case DisplayMetrics.DENSITY_HIGH: {
                    // high density screen
                    result = HIGH_DPI_STATUS_BAR_HEIGHT;
                    break;
                }
                // Any density other than low, medium or high falls here; for example, an
                // extra-high screen at 320 dpi gets 25, the medium value.
                default: {
                    result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getTitleBarHeight() {

        // getTop is the content view's offset inside its parent, in pixels, and is 0 until the
        // first layout pass has run.
        int viewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return viewTop;
    }

}
