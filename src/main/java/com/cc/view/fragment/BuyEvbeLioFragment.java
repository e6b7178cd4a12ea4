/*
 * Shows a single-screen fragment whose button opens an in-app web view on a fixed product page.
 * Tapping the view with id buycam builds an intent carrying a url and a title for
 * CamWebViewActivity and starts it.
 */
package com.cc.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cc.view.actiivity.CamWebViewActivity;
import com.evbelio.app.R;

public class BuyEvbeLioFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.by_cam_fragment_layout, null);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The listener is attached after the layout is inflated, so the buycam view must exist in
		// by_cam_fragment_layout. Any exception from building or starting the intent is printed
		// and swallowed, so a failed launch leaves the user on this screen.
		view.findViewById(R.id.buycam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				try {
					Intent intent = new Intent(getActivity(), CamWebViewActivity.class);
					intent.putExtra("url", "http://www.shop.example/products/wifi-baby-camera");
					intent.putExtra("title", "Purchase");
					startActivity(intent);
				} catch (Exception e) {		
					e.printStackTrace();
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}
}
