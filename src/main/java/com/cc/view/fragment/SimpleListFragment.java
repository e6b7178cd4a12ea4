/*
 * Builds the sliding-menu list: eleven labels are paired by index with drawable icons, shown
 * through SampleAdapter, and taps are handed to the hosting BaseActivity. Row 3 carries a badge,
 * and getView keeps its TextView in textViewCount. Each time the sliding menu opens, the badge
 * first shows the count stored in CamApp under KEY_NOTIFICATION_COUNT. A Volley request then
 * fetches the unread count from the server and writes it back to both the badge and that stored
 * value, which getView reads the next time it draws the row.
 */
package com.cc.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.cc.view.actiivity.BaseActivity;
import com.cc.view.actiivity.CamApp;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleListFragment extends ListFragment{

	/**
	 * Read in step with icon by index, so both arrays must keep the same order, and icon must be
	 * at least as long because the loop in onActivityCreated runs over menus.length.
	 */
	public String[] menus = { "Cameras", "Split View","Multimedia", "Notifications","Share Camera","Set Alerts","Camera Plus", "Purchase Cameras", "Promotions","Support","Sign Out"};
	public int[] icon = { R.drawable.menu_camera, R.drawable.menu_grid,R.drawable.menu_media,
			R.drawable.menu_notification, R.drawable.menu_share,R.drawable.menu_alert, R.drawable.menu_evbelio_plus,R.drawable.shoppingbag, R.drawable.menu_promotion,R.drawable.menu_support,R.drawable.menu_logout};
	/**
	 * Stays null until getView binds row 3; both the open listener and the count response write to
	 * it.
	 */
	private TextView textViewCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.list, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity for the SlidingMenu cast below, or a ClassCastException
		// is thrown.
		SampleAdapter adapter = new SampleAdapter(getActivity());
		for (int i = 0; i < menus.length; i++) {

			adapter.add(new SampleItem(menus[i], icon[i]));
		}
		setListAdapter(adapter);

		
		((MainActivity)getActivity()).getSlidingMenu().setOnOpenListener(
				new SlidingMenu.OnOpenListener() {
					
					@Override
					public void onOpen() {
						 // Shows the cached count at once, so the badge has a value while the
						 // network request is still running.
						 String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
						 if(!TextUtils.isEmpty(countStr)){
							 textViewCount.setText(countStr);
							 textViewCount.setBackgroundResource(R.drawable.circle_bg);
						 }else{
							 textViewCount.setBackgroundResource(R.drawable.circle_transparent_bg);
							 textViewCount.setText("");
						 }

						  callNotificationCountWS();
						
					}
				});

		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void callNotificationCountWS() {
				
		String email = CamApp.get().getValue(Common.KEY_EMAIL);
		String user_id = CamApp.get().getValue(Common.KEY_USERID);
		
		// The five %s are filled in order: base URL, Build.BOARD, the common parameters, then the
		// encoded email and user id. The common parameters follow the board value with no separator.
		String url = String.format("%saction=count_notication&device=%s%s&"+Common.KEY_EMAIL+"=%s&"+Common.KEY_USERID+"=%s", 
				"https://admin.camera-vendor.example/pro/webservices/pro/1.0.4/index.php?",
				android.os.Build.BOARD,
				Common.getCommanParameteras(getActivity()),
				Uri.encode(email), Uri.encode(user_id)
				);
		// GET with no body; Volley delivers the reply on the main thread, so the listener can set
		// textViewCount directly.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.GET, url,null, 
				new Response.Listener<JSONObject>(){
					public void onResponse(JSONObject statusResponse) {
						
						try {
							// A missing code or status key throws JSONException, which skips every
							// update below. Only a code of "400" (any case) reaches the count
							// update; other codes leave the badge and the stored value as they
							// were.
							String code = statusResponse.getString("code");
							statusResponse.getString("status");
							if(code.equalsIgnoreCase("400")){

								int count = 0;
								try {
									// A non-numeric unread_count leaves count at 0, which is then
									// handled like an empty inbox; "abc", for example, clears the
									// badge.
									count = Integer.parseInt(statusResponse.getString("unread_count"));
								} catch (NumberFormatException e1) {

								}
								try {
								// A count of 7 gives badge text "7" on circle_bg and stores "7"; 0
								// or a negative count stores "" and clears the badge.
								if(textViewCount != null && count > 0){
									textViewCount.setText(""+count);
									textViewCount.setBackgroundResource(R.drawable.circle_bg);
									CamApp.get().setString(Common.KEY_NOTIFICATION_COUNT, ""+count);
								}else{
									CamApp.get().setString(Common.KEY_NOTIFICATION_COUNT, "");
									textViewCount.setBackgroundResource(R.drawable.circle_transparent_bg);
									textViewCount.setText("");
								}
								
								} catch (NullPointerException e) {
									// Reached when textViewCount is still null in the else branch:
									// the stored count is emptied and no view is changed.
									CamApp.get().setString(Common.KEY_NOTIFICATION_COUNT, "");
								}
							}

						} catch (JSONException e) { 
						} catch (Exception e) { 
						}
					}
				}
				, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		int socketTimeout = 30000;//30 seconds
		// 30000 ms initial timeout, one retry and backoff multiplier 1; errors end in the empty
		// error listener, so the badge keeps its cached value.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		jsObjRequest.setRetryPolicy(policy);
		CamApp.get().getRequestQueue().add(jsObjRequest);
	}
	
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Position is the index into menus, so reordering that array changes what each tap does in
		// BaseActivity.
		BaseActivity baseActivity = (BaseActivity) getActivity();
		baseActivity.onListItemClick(l,v,position,id);
	}

	private void switchFragment(Fragment fragment) {
	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is enough because getView inflates its own row layout and never uses
			// ArrayAdapter's default view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the lookups and setters below run on every call, not only
				// when a view is first inflated.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.r_view_menu_list_item, null);
				
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			
			
			final TextView tvCount = (TextView) convertView
					.findViewById(R.id.textViewNotificationCount); 
			title.setText(getItem(position).tag);
			
			// The "Notifications" row shows the unread count badge
			if(position == 3) {
				// Rebinding row 3 points textViewCount at whichever recycled view now holds that
				// row.
				textViewCount = tvCount;
				 String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
			     tvCount.setVisibility(View.VISIBLE);
				 if(!TextUtils.isEmpty(countStr)){
					 tvCount.setText(countStr);
					 tvCount.setBackgroundResource(R.drawable.circle_bg);
				 }else{
					 tvCount.setBackgroundResource(R.drawable.circle_transparent_bg);
				 }
			} else { 
				// A recycled view may have been row 3 before, so the badge is reset and hidden for
				// every other row.
				tvCount.setBackgroundResource(R.drawable.circle_transparent_bg);
				tvCount.setVisibility(View.GONE);
			}

			return convertView;
		}

	}
}
