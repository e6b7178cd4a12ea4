/*
 * Stand-in for the in-app billing service (not rebuilt here). A purchase shows nothing: the answer
 * goes straight back, on the main thread, to the activity's onActivityResult under the request
 * code given. It answers unpaid (RESULT_CANCELED) unless a test has called setAnswerPaid(true);
 * then RESULT_OK with the plan in EXTRA_PLAN.
 */
package com.evbelio.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class BillingStandIn
{
	public static final String EXTRA_PLAN = "plan";

	private static boolean s_bAnswerPaid = false;

	/** For tests only. */
	public static void setAnswerPaid(boolean paid)
	{
		s_bAnswerPaid = paid;
	}

	public static void launchPurchaseFlow(final Activity act, String plan, final int requestCode)
	{
		final int resultCode = s_bAnswerPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = new Intent().putExtra(EXTRA_PLAN, plan);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(act, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
