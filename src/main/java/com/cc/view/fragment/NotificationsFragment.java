/*
 * Loads the signed-in user's notifications from a web service into a list and acts on taps.
 * notificationWS runs when the view is created and on swipe-to-refresh. It sends a GET with the
 * stored email and user id, then rebuilds mListNotification and a new adapter from the JSON reply.
 * A tap marks the item read locally and on the server. A share-type item is decoded into a BeanCam
 * that the user can confirm adding to the camera manager. Any other item opens a details screen.
 * isPullToRefresh decides whether a request's busy state is shown by the swipe spinner or by the
 * modal progress dialog, and each response path clears that indicator.
 */
package com.cc.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cc.adapter.NotificationAdapter;
import com.cc.bean.NotificationModel;
import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.util.NetworkUtil;
import com.cc.util.VolleyUtility;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.NotificationDetailsActivity;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;

	private NotificationAdapter mNotificationAdapter;
	/**
	 * Rebuilt on every successful load and indexed by list position in onItemClick, so it must
	 * stay the same list the current adapter was built from.
	 */
	private List<NotificationModel> mListNotification;
	// Progress dialog
	private ProgressDialog mProgressDialog;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Set to true only by the swipe listener; when it is false, notificationWS shows the progress
	 * dialog instead, and each response path reads it to know which indicator to clear.
	 */
	private boolean isPullToRefresh = false;

	/**
	 * Filled in onItemClick for share notifications, then read by dialogShare and
	 * checkAndCompCamInfor when the user confirms.
	 */
	private BeanCam m_cam;

	/**
	 * Showing the progress dialog
	 */
	private void showDialog() {
		// Created lazily and reused, so repeated loads share one dialog.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.show();
	}

	/**
	 * Hiding the progress bar
	 */
	private void hideDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mListView = (ListView) view.findViewById(R.id.listViewNotification);
		mListView.setOnItemClickListener(this);

		swipeContainer = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeContainer);
		// A swipe sets the flag before calling notificationWS, so that request clears the spinner
		// instead of showing the dialog.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh = true;
				notificationWS();
			}

		});

		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The first load runs with the flag false, so the progress dialog is shown.
		notificationWS();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Without network, it only shows a toast and stops any spinner, leaving the list unchanged.
	 */
	public void notificationWS() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (!isPullToRefresh)
				showDialog();
			String email = CamApp.get().getValue(Common.KEY_EMAIL);
			String user_id = CamApp.get().getValue(Common.KEY_USERID);

			// HashMap Params
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "get_user_notifications");
			params.put(Common.KEY_EMAIL, email);
			params.put(Common.KEY_USERID, user_id);
			// Build.BOARD is sent as the device parameter.
			params.put("device", android.os.Build.BOARD);

			// Make Request via Volley
			VolleyUtility volleyUtility = new VolleyUtility(getActivity(),
					getClass().getName());
			volleyUtility.makeGetRequest("https://admin.camservice.example/pro/webservices/pro/1.0.4/index.php?", params,
					new VolleyUtility.VolleyResponseHandler() {

						@Override
						public void onResponseReceived(JSONObject response) {

							// The busy indicator is cleared before parsing, so it goes away even
							// if the reply turns out malformed.
							if (isPullToRefresh) {
								swipeContainer.setRefreshing(false);
								isPullToRefresh = false;
							} else {
								hideDialog();
							}

							try {

								String code = response.getString("code");
								response.getString("status");

								// The list is rebuilt only when code equals "400", ignoring case.
								// Any other code leaves the previous list and adapter in place.
								if (code.equalsIgnoreCase("400")) {

									JSONArray jsonArray = response
											.getJSONArray("notifications");

									// A fresh list replaces the old one rather than appending, so
									// a refresh never duplicates entries.
									mListNotification = new ArrayList<NotificationModel>();

									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject jsonObject = jsonArray
												.getJSONObject(i);

										// Every field is read with getString, which throws if the
										// key is missing. One bad entry aborts the whole parse,
										// and because the adapter is set only after the loop, the
										// list still shown is the old one.
										String notification_id = jsonObject
												.getString("notification_id");
										String is_link = jsonObject
												.getString("is_link");
										String link = jsonObject
												.getString("link");
										String message = jsonObject
												.getString("message");
										String short_message = jsonObject
												.getString("short_message");
										String notification_date = jsonObject
												.getString("notification_date");
										String is_read = jsonObject
												.getString("is_read");
										String type = jsonObject
												.getString("type");
										String json = jsonObject
												.getString("json");

										NotificationModel notificationModel = new NotificationModel(
												notification_id, is_link,
												link, message, short_message,
												notification_date, is_read,
												type, json);

										mListNotification
												.add(notificationModel);

									}

									// A new adapter is created on each load rather than updating
									// the old one.
									mNotificationAdapter = new NotificationAdapter(
											getActivity(), mListNotification);
									mListView.setAdapter(mNotificationAdapter);
								}

							} catch (JSONException e) {

								// Clears the same indicator again; the dialog has already been
								// dismissed above, so repeating this has no further effect.
								if (isPullToRefresh) {
									swipeContainer.setRefreshing(false);
									isPullToRefresh = false;
								} else {
									hideDialog();
								}

							} catch (Exception e) {

								if (isPullToRefresh) {
									swipeContainer.setRefreshing(false);
									isPullToRefresh = false;
								} else {
									hideDialog();
								}
							}
						}

						@Override
						public void onErrorResponse(String error) {

							// The dialog is hidden on error in both modes, and the spinner is also
							// stopped when the request came from a swipe.
							hideDialog();

							if (isPullToRefresh) {
								swipeContainer.setRefreshing(false);
								isPullToRefresh = false;
							}
						}
					});

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();

			if (isPullToRefresh) {
				swipeContainer.setRefreshing(false);
				isPullToRefresh = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position must index mListNotification, which holds as long as the adapter was built
		// from it.
		NotificationModel notificationModel = mListNotification.get(position);

		// The item is marked read locally first and the server is told separately; the reply to
		// that request is not checked.
		notificationModel.setIs_read("1");

		notificationReadWS(notificationModel.getNotification_id());

		// The type is compared to "share" ignoring case; every other type, including an empty one,
		// goes to the details screen.
		if (notificationModel.getType().equalsIgnoreCase("share")) {
			// share
			try {
				m_cam = new BeanCam();
				JSONObject jsonObject = new JSONObject(
						notificationModel.getJson());
				// A missing cam_name, cam_id, user_name or user_pwd key throws, so the
				// confirmation dialog is not shown.
				m_cam.setName(jsonObject.getString("cam_name"));
				m_cam.setUID(jsonObject.getString("cam_id"));
				m_cam.setUser(jsonObject.getString("user_name"));
				m_cam.setPwd(jsonObject.getString("user_pwd"));
				m_cam.setIs_share(1);
				dialogShare();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// other
			Intent intent = new Intent(getActivity(),
					NotificationDetailsActivity.class);
			intent.putExtra("short_message",
					notificationModel.getShort_message());
			intent.putExtra("message", notificationModel.getMessage());
			intent.putExtra("link", notificationModel.getLink());
			intent.putExtra("is_link", notificationModel.getIs_link());
			intent.putExtra("notification_id",
					notificationModel.getNotification_id());

			startActivity(intent);
		}

		// Redraws the list so the local read flag set above becomes visible.
		mNotificationAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only when the name, UID and user name are all non-blank and the camera manager
	 * has no camera with this UID. Otherwise it shows a toast for the first failed check and
	 * returns false. The password is not checked.
	 */
	private boolean checkAndCompCamInfor() {
		if (m_cam.getName().toString().trim().length() < 1) {

			Toast.makeText(getActivity(), R.string.stralm_InputCamName,
					Toast.LENGTH_SHORT).show();
		} else if (m_cam.getUID().toString().trim().length() < 1) {
			Toast.makeText(getActivity(), R.string.stralm_InputCamUID,
					Toast.LENGTH_SHORT).show();
		} else if (m_cam.getUser().toString().trim().length() < 1) {

			Toast.makeText(getActivity(), R.string.stralm_InputUserName,
					Toast.LENGTH_SHORT).show();
		} else {
			if (P2PCamMng.GetInstance().HaveCameraThisUID(
					m_cam.getUID().toString(), m_cam.getID()))

			{
				Toast.makeText(getActivity(), R.string.stralm_uid_exists,
						Toast.LENGTH_SHORT).show();
			} else {
				return true;
			}
		}
		return false;
	}

	private void dialogShare() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Camera");
		builder.setMessage("Do you want to add this Camera?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// save

						if (checkAndCompCamInfor()) {

							// On confirmation the camera is saved through the manager. A broadcast
							// tagged ACTION_CAMERALISTCHANGED then tells listeners to reload the
							// camera list, and the host, which must be a MainActivity, switches to
							// its first tab.
							P2PCamMng pmng = P2PCamMng.GetInstance();
							pmng.UpdateCurrCamInfor(m_cam);

							Intent in = new Intent(Common.ACTION_UPDATE_CAM);
							in.putExtra(Common.ACTION,
									Common.ACTION_CAMERALISTCHANGED);
							getActivity().sendBroadcast(in);

							((MainActivity) getActivity()).setPagerVisible();
							((MainActivity) getActivity()).selectTabAtIndex(0);
						}
					}
				});
		// "No" does nothing beyond the builder's default dismissal.
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.show();
		// The custom styling is applied after show, once the dialog has been created.
		CustomAlertDialog.customAlertDialog(getActivity(), dialog);
	}

	/**
	 * Sends a read_notification request with the same identity parameters as notificationWS plus
	 * the notification id. The reply is parsed but no branch acts on it, and errors are ignored.
	 */
	public void notificationReadWS(String notification_id) {
		String email = CamApp.get().getValue(Common.KEY_EMAIL);
		String user_id = CamApp.get().getValue(Common.KEY_USERID);

		// HashMap Params
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "read_notification");
		params.put(Common.KEY_EMAIL, email);
		params.put(Common.KEY_USERID, user_id);
		params.put("notification_id", notification_id);
		params.put("device", android.os.Build.BOARD);

		// Make Request via Volley
		VolleyUtility volleyUtility = new VolleyUtility(getActivity(),
				getClass().getName());
		volleyUtility.makeGetRequest("https://admin.camservice.example/pro/webservices/pro/1.0.4/index.php?", params,
				new VolleyUtility.VolleyResponseHandler() {

					@Override
					public void onResponseReceived(JSONObject response) {

						try {

							String code = response.getString("code");
							response.getString("status");

							if (code.equalsIgnoreCase("400")) {

							}

						} catch (JSONException e) {

						} catch (Exception e) {

						}
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

}
