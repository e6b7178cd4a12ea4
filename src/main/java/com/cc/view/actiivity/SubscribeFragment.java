/*
 * Lets the user pick a plan and starts the billing flow from the host activity. The result comes
 * back with the purchase request code. A paid result stores the subscription flag, logs an event
 * for the plan and refreshes the status line, which always reflects the stored flag.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.common.Common;
import com.evbelio.app.R;
import com.evbelio.billing.BillingStandIn;

/**
 * The subscription screen (menu "Camera Plus"): the monthly and yearly plans. A purchase goes
 * through billing with request code REQ_PURCHASE; MainActivity hands that result back here, and
 * only a paid result sets Common.KEY_SUBSCRIBED.
 */
public class SubscribeFragment extends Fragment implements View.OnClickListener {

	public static final int REQ_PURCHASE = 2061984;
	static final String PLAN_MONTHLY = "monthly";
	static final String PLAN_YEARLY = "yearly";

	private TextView mStatusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_subscribe, container, false);
		mStatusView = (TextView) v.findViewById(R.id.textViewSubscribeStatus);
		v.findViewById(R.id.btnMonthly).setOnClickListener(this);
		v.findViewById(R.id.btnYearly).setOnClickListener(this);
		showStatus();
		// Each time the view is created, the event is logged with the signed-in email.
		CamApp.LogCrashlyticsEvent(CamApp.CRASLYTICS_EVENT_SUPSCRIPTION_OPEN,
				String.format("useremail:%s", CamApp.get().getValue(Common.KEY_EMAIL)));
		return v;
	}

	@Override
	public void onClick(View v) {
		// Any button other than btnYearly falls to the monthly plan.
		String plan = v.getId() == R.id.btnYearly ? PLAN_YEARLY : PLAN_MONTHLY;
		BillingStandIn.launchPurchaseFlow(getActivity(), plan, REQ_PURCHASE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes fall through untouched.
		if (requestCode != REQ_PURCHASE)
			return;
		// A cancelled purchase or a missing data intent counts as not completed.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String plan = data.getStringExtra(BillingStandIn.EXTRA_PLAN);
			// The flag is set even when the plan extra is missing; only the logged event then
			// falls to monthly.
			CamApp.get().setBoolean(Common.KEY_SUBSCRIBED, true);
			CamApp.LogCrashlyticsEvent(PLAN_YEARLY.equals(plan) ? CamApp.CRASLYTICS_EVENT_YEARLY_SUBSCRIPTION
					: CamApp.CRASLYTICS_EVENT_MONTHLY_SUBSCRIPTION,
					String.format("useremail:%s", CamApp.get().getValue(Common.KEY_EMAIL)));
			showStatus();
		} else if (getActivity() != null) {
			Common.showMessageAlert(getActivity(), "The purchase was not completed.");
		}
	}

	private void showStatus() {
		// Before onCreateView the status view is null, and nothing is drawn.
		if (mStatusView != null)
			mStatusView.setText(CamApp.get().getBoolean(Common.KEY_SUBSCRIBED) ? "Camera Plus is active."
					: "Choose a plan to get Camera Plus.");
	}
}
