/*
 * Runs at startup. It sets up Crashlytics through Fabric, starts fetching the store list and
 * resets any show-case answers left at "not now". After a 2-second delay it opens LoginActivity or
 * MainActivity, depending on Common.KEY_LOGIN, and then finishes. The delayed start is mRunnable
 * posted on mHandler, and onDestroy removes it, so a splash screen that is left early starts
 * nothing. The store-list request is not waited on, so the next screen can appear before its
 * result is saved. The screen-size and bar-height helpers share the metrics field, and nothing in
 * this class calls them.
 */
package com.cc.view.actiivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.cc.common.Common;
import com.cc.util.VolleyUtility;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity
{
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

	/**
	 * These are static so other classes can read the screen size. Both stay 0 until
	 * setLayoutParameter fills them.
	 */
	public static int widthScreen;
	public static int heightScreen;
	public static boolean sendSMS;

	private Window wind;
	private DisplayMetrics metrics;
	private int statusBarHeight;
	private int titleBarHeight;

	/**
	 * KEY_LOGIN is read only when the delay runs out, so a login flag saved during the wait still
	 * decides which screen opens.
	 */
	Runnable mRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			if (!CamApp.get().getBoolean(Common.KEY_LOGIN))
			{
				Intent in = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(in);
			} else
			{
				Intent in = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(in);
			}
			SplashActivity.this.finish();

		}
	};
	private Context context;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.layout_splash);

		getStoreList();

		try
		{
			// For each of the four show-case keys, a saved "not now" or an empty value becomes
			// VALUE_RESET; "never" and any other value stay as they are. ShowCaseActivity3 and
			// ShowCaseActivity4 write the keys for 3 and 4. Any exception while reading or
			// comparing a key is swallowed and leaves that key unchanged.
			if (CamApp.get().getValue(Common.KEY_MOCK_UP_1).equalsIgnoreCase(Common.VALUE_NOT_NOW) || CamApp.get().getValue(Common.KEY_MOCK_UP_1).length() == 0)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
			}
		} catch (Exception e)
		{
		}

		try
		{
			if (CamApp.get().getValue(Common.KEY_MOCK_UP_2).equalsIgnoreCase(Common.VALUE_NOT_NOW) || CamApp.get().getValue(Common.KEY_MOCK_UP_2).length() == 0)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_2, Common.VALUE_RESET);
			}
		} catch (Exception e)
		{
		}

		try
		{
			if (CamApp.get().getValue(Common.KEY_MOCK_UP_3).equalsIgnoreCase(Common.VALUE_NOT_NOW) || CamApp.get().getValue(Common.KEY_MOCK_UP_3).length() == 0)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_RESET);
			}
		} catch (Exception e)
		{
		}

		try
		{
			if (CamApp.get().getValue(Common.KEY_MOCK_UP_4).equalsIgnoreCase(Common.VALUE_NOT_NOW) || CamApp.get().getValue(Common.KEY_MOCK_UP_4).length() == 0)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_4, Common.VALUE_RESET);
			}
		} catch (Exception e)
		{
		}

		// After the 2000 ms delay, the runnable starts the next screen and then finishes this one.
		mHandler.postDelayed(mRunnable, 2000);

	}

	@Override
	protected void onDestroy()
	{
		// Leaving the splash screen (e.g. back) cancels the pending start of the next screen.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		wind = this.getWindow();
		// These flags are added on every resume. They let the splash screen appear over the lock
		// screen, dismiss the keyguard and turn the display on.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

	}

	public void setLayoutParameter()
	{
		try
		{
			Display display = getWindowManager().getDefaultDisplay();

			// Get display metrics
			metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			widthScreen = metrics.widthPixels; // Get the width (in pixels)
			heightScreen = metrics.heightPixels; // Get the height (in pixels)

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * metrics is filled only by setLayoutParameter. If that has not run, reading densityDpi
	 * throws, the catch logs the error and 0 is returned. Densities other than low, medium and
	 * high fall back to the medium value, so an xhdpi screen gets 25.
	 */
	public int getStatusBarHeight()
	{
		int statusBarHeight = 0;
		try
		{
			// Get the right status bar height
			switch (metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_HIGH:
					statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_LOW:
					statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
					break;
				default:
					statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	public int getTitleBarHeight()
	{
		// This is the top offset of the content view within the window.
		int viewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return viewTop;
	}

	/**
	 * Sends action get_store_list along with the device's board name. When the code is "400", the
	 * store_data array is saved as its JSON text under KEY_STORE_LIST. Any other code, a parse
	 * error or a network error is ignored, so the list saved earlier stays as it was.
	 */
	public void getStoreList()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "get_store_list");
		params.put("device", android.os.Build.BOARD);

		VolleyUtility volleyUtility = new VolleyUtility(this, this.getClass().getName());
		volleyUtility.makeGetRequest("http://admin.example/webservices/pro/1.0.4/index.php?", params, new VolleyUtility.VolleyResponseHandler()
		{

			@Override
			public void onResponseReceived(JSONObject response)
			{
				try
				{
					String code = response.getString("code");
					String statusMsg = response.getString("status");
					if (code.equalsIgnoreCase("400"))
					{
						JSONArray jsonArray = response.getJSONArray("store_data");
						CamApp.get().setString(Common.KEY_STORE_LIST, jsonArray + "");

					}
				} catch (JSONException e)
				{
				} catch (Exception e)
				{
				}
			}

			@Override
			public void onErrorResponse(String error)
			{
			}
		});

	}
}
