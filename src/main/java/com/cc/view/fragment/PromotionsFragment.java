/*
 * Lets the user redeem a coupon by picking a camera and a retailer store from list dialogs, typing
 * a code, and sending those with the stored email and user id as a GET request. Camera names come
 * from the cameras held by P2PCamMng. Store names are first parsed from the JSON array cached
 * under Common.KEY_STORE_LIST, then replaced when getStoreList receives a fresh list, which also
 * rewrites that cache. Each picker writes the chosen item's id into its EditText's tag, and
 * submission reads ids only from those tags, so the tags are the shared selection state. A reply
 * whose code is "400" may update the stored subscription flag and, once acknowledged, returns the
 * host activity to its first tab; any other reply clears the form.
 */
package com.cc.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.bean.RetailerStoreModel;
import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.util.NetworkUtil;
import com.cc.util.VolleyUtility;
import com.cc.view.actiivity.CamApp;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picker dialogs map a tapped row index straight into a parallel list, so each name list must
 * stay in the same order and length as the list it was built from.
 */
public class PromotionsFragment extends Fragment implements View.OnClickListener {
    private EditText retailerSelected;
    private EditText cameraSelected;
    private EditText editTextCoupon;

    /**
     * Filled once in onViewCreated, in the same order as m_lstCamPromotions, so row i of the
     * camera picker is camera i.
     */
    private List<String> mCamlistName;
    /**
     * Kept parallel to mListRetailerStore: every place that fills them adds one name and one model
     * per store, in the same order.
     */
    private List<String> mListStoreName;
    private Button submitBtn;
    /**
     * Holds the manager's own list reference as assigned in onViewCreated, not a separate copy of
     * its elements.
     */
    private List<P2PCam> m_lstCamPromotions;

    private List<RetailerStoreModel> mListRetailerStore;

    /**
     * Created on first use and reused, so repeated requests show the same dialog instead of
     * stacking new ones.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Shows the shared progress dialog, creating it lazily from the current activity.
     */
    private void showDialog() {

        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(getActivity());

        }

        mProgressDialog.setMessage("Please wait...");

        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every response path can call
     * it without checking first.
     */
    private void hideDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();

        }

    }

    public PromotionsFragment() {
    }

    /**
     * Only inflates the layout; all view lookups and listeners are wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions, container,
                false);
        return view;
    }

    /**
     * Wires the three clickable views, builds the camera names, loads stores from the cache, then
     * starts the network refresh of the store list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        cameraSelected = (EditText) view.findViewById(R.id.cameraSelected);

        retailerSelected = (EditText) view.findViewById(R.id.retailerSelected);

        editTextCoupon = (EditText) view.findViewById(R.id.editTextCoupon);

        submitBtn = (Button) view.findViewById(R.id.submitBtn);

        mCamlistName = new ArrayList<String>();

        mListRetailerStore = new ArrayList<RetailerStoreModel>();

        mListStoreName = new ArrayList<String>();

        P2PCamMng pmng = P2PCamMng.GetInstance();
        m_lstCamPromotions = pmng.m_lstCam;

        cameraSelected.setOnClickListener(this);
        retailerSelected.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Setting empty value to tag of edit text
        cameraSelected.setTag("");
        // The empty tags matter because callCuponWS calls getTag().toString() and tests it with
        // TextUtils.isEmpty, so an empty tag is what "nothing picked yet" means.
        retailerSelected.setTag("");


        // Same index order as m_lstCamPromotions, which the camera picker relies on when it turns
        // a row into a camera id.
        for (int i = 0; i < m_lstCamPromotions.size(); i++) {
            mCamlistName.add(m_lstCamPromotions.get(i).getCameraName());
        }


        // Store lists start from the cached JSON so the retailer picker has entries before
        // getStoreList's reply arrives.
        mListRetailerStore = new ArrayList<RetailerStoreModel>();

        mListStoreName = new ArrayList<String>();
        try {

            // A cached value that is not a JSON array throws JSONException, which is caught below
            // and leaves both store lists empty.
            JSONArray jsonArray = new JSONArray(CamApp.get().getValue(Common.KEY_STORE_LIST));

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String store_name = jsonObject.getString("store_name");

                // Both keys are read before either add, so a store missing "store_id" or
                // "store_name" stops the loop without adding a name that has no model; stores
                // parsed before it remain, e.g. a bad third entry keeps the first two.
                RetailerStoreModel retailerStore = new RetailerStoreModel(jsonObject.getString("store_id"), store_name);

                mListRetailerStore.add(retailerStore);

                mListStoreName.add(store_name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Asynchronous: when a "400" reply arrives it swaps in new store lists, so the picker may
        // show cached or fresh stores depending on timing.
        getStoreList();

        // The superclass call comes after all setup; the base implementation does nothing the
        // setup above depends on.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the camera field, the retailer field and the submit button, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.cameraSelected:
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
                alertdialogbuilder.setTitle(getString(R.string.select_camera));
                // Snapshot of the names at the moment the dialog opens; the chosen row index is
                // reused below to look up the camera itself.
                final CharSequence[] arrayCamList = mCamlistName.toArray(new String[mCamlistName.size()]);
                alertdialogbuilder.setItems(arrayCamList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedText = Arrays.asList(arrayCamList).get(
                                which).toString();
                        cameraSelected.setText(selectedText);

                        // Stores the camera id as a string in the tag; the "" + concatenation
                        // turns whatever getCameraID returns into text, so a camera with id 7 gets
                        // tag "7".
                        cameraSelected.setTag("" + m_lstCamPromotions.get(which).getCameraID());
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = alertdialogbuilder.create();
                dialog.show();
                break;
            case R.id.retailerSelected:
                AlertDialog.Builder alertdialogbuilderRetailer = new AlertDialog.Builder(
                        getActivity());
                alertdialogbuilderRetailer
                        .setTitle(getString(R.string.select_retailer));
                // Same pattern as the camera picker, using the store name list for labels.
                final CharSequence[] arrayCamListRetailer = mListStoreName
                        .toArray(new String[mListStoreName.size()]);
                alertdialogbuilderRetailer.setItems(arrayCamListRetailer,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedText = Arrays.asList(
                                        arrayCamListRetailer).get(which).toString();
                                retailerSelected.setText(selectedText);
                                // Looks up the store model at the same row index, which works
                                // because mListStoreName and mListRetailerStore are filled in
                                // matching order.
                                retailerSelected.setTag("" + mListRetailerStore.get(which).getStore_id());
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialogRetailer = alertdialogbuilderRetailer.create();
                dialogRetailer.show();
                break;

            case R.id.submitBtn:
                // All validation and the request itself happen in callCuponWS.
                callCuponWS();
                break;
            default:
                break;

        }

    }

    /**
     * Checks connectivity, then validates the selections, then sends the redeem request; any
     * failed check only shows a toast and sends nothing.
     */
    public void callCuponWS() {

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(),
                    getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();

        } else {

            String email = CamApp.get().getValue(Common.KEY_EMAIL);
            String user_id = CamApp.get().getValue(Common.KEY_USERID);
            // Both ids come from the tags set by the pickers, not from the visible text, so typing
            // into these fields would not change what is sent.
            String camera_id = cameraSelected.getTag().toString();
            String store_id = retailerSelected.getTag().toString();
            // Trimmed, so a code of only spaces counts as empty and is rejected by the check
            // below.
            final String coupon_code = editTextCoupon.getText().toString().trim();

            // Checks run in a fixed order (camera, retailer, coupon) and only the first missing
            // field is reported.
            if (TextUtils.isEmpty(camera_id)) {

                Toast.makeText(getActivity(), "Please select camera",
                        Toast.LENGTH_SHORT).show();


            } else if (TextUtils.isEmpty(store_id)) {

                Toast.makeText(getActivity(), "Please select Retailer",
                        Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(coupon_code)) {
                Toast.makeText(getActivity(),
                        "Please enter a coupon code",
                        Toast.LENGTH_SHORT).show();
            } else {

                // The progress dialog stays up until one of the callbacks below hides it; every
                // path through them calls hideDialog.
                showDialog();

                HashMap<String, String> params = new HashMap<String, String>();

                params.put("action", "redeem_coupon");

                params.put(Common.KEY_EMAIL, email);
                params.put(Common.KEY_USERID, user_id);
                params.put("camera_id", camera_id);
                params.put("store_id", store_id);
                params.put("coupon_code", coupon_code);
                // The device field is the board name from android.os.Build, also sent by
                // getStoreList.
                params.put("device",Build.BOARD);


                VolleyUtility volleyUtility = new VolleyUtility(getActivity(), getClass().getName());

                volleyUtility.makeGetRequest("https://admin.example/webservices/pro/1.0.4/index.php?", params,

                        new VolleyUtility.VolleyResponseHandler() {

                            @Override
                            public void onResponseReceived(JSONObject response) {

                                // Hidden before parsing so the result dialog below does not appear
                                // on top of the progress dialog.
                                hideDialog();

                                try {
                                    // Parsing json object response
                                    // response will be a json object
                                    String status, code;
                                    code = response.getString("code");
                                    status = response.getString("status");
                                    // Compared case-insensitively as a string, so a numeric code
                                    // must arrive as text or be converted by getString; "400"
                                    // selects the branch whose OK button leaves this screen.
                                    if (code.equalsIgnoreCase("400")) {

                                        // The subscription flag is touched only when the key is
                                        // present; exactly "1" stores true and any other value,
                                        // such as "0" or "true", stores false.
                                        if(response.has("is_subscribed")){
                                            String isSubscribed = response.optString("is_subscribed");
                                            boolean isSubscribe = false;
                                            if (isSubscribed.equals("1"))
                                                isSubscribe = true;
                                            CamApp.get().setBoolean(Common.KEY_SUBSCRIBED, isSubscribe);
                                        }

                                        // The server's "status" text is shown as the message in
                                        // both branches; only the boolean changes what OK does.
                                        callAlertDialog("Message", response.getString("status"), true);
                                    } else {

                                        callAlertDialog("Message", response.getString("status"), false);

                                    }

                                } catch (JSONException e) {
                                    // A reply missing "code" or "status" ends here with the dialog
                                    // hidden and no message shown.
                                    hideDialog();
                                } catch (Exception e) {
                                    hideDialog();
                                }
                            }

                            @Override
                            public void onErrorResponse(String errorCause) {

                                // Network or server errors only dismiss the progress dialog; the
                                // user sees no error text from this screen.
                                hideDialog();

                            }

                        });

            }
        }

    }

    private void getStoreListttt() {
        // Builds the full GET URL by hand: the action and device are inserted by String.format,
        // then the text from Common.getCommanParameteras is appended after the device value.
        String url = String.format("%saction=get_store_list&device=%s%s", "http://admin.example/webservices/pro/1.0.4/index.php?",Build.BOARD, Common
                .getCommanParameteras(getActivity()));

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            String status, code;

                            code = response.getString("code");
                            status = response.getString("status");
                            if (code.equalsIgnoreCase("400")) {

                                // A "400" reply without "store_data" throws here and is swallowed,
                                // leaving cache and lists as they were.
                                JSONArray jsonArray = response.getJSONArray("store_data");

                                CamApp.get().setString(Common.KEY_STORE_LIST, "" + jsonArray);


                                // New list objects replace the old ones, so a dialog already
                                // holding the old lists keeps its own.
                                mListRetailerStore = new ArrayList<RetailerStoreModel>();

                                mListStoreName = new ArrayList<String>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String store_name = jsonObject.getString("store_name");

                                    RetailerStoreModel retailerStore = new RetailerStoreModel(jsonObject.getString("store_id"), store_name);

                                    mListRetailerStore.add(retailerStore);

                                    mListStoreName.add(store_name);
                                }


                            }

                        } catch (JSONException e) {
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Passed to DefaultRetryPolicy in milliseconds along with Volley's default retry count and
        // backoff multiplier, so each retry waits longer than the last.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // Goes through the application's shared request queue rather than through VolleyUtility.
        CamApp.get().getRequestQueue().add(jsObjRequest);

    }

    /**
     * Shows the result of a redeem attempt; the OK action depends on IsSuccess and the host
     * activity must be a MainActivity, because the success branch casts it.
     */
    private void callAlertDialog(String title, String msg, final boolean IsSuccess) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Success shows the pager and selects tab 0, leaving this screen;
                        // otherwise every field and both tags are reset, so the next submit fails
                        // validation until the user picks again.
                        if (IsSuccess) {
                            ((MainActivity) getActivity()).setPagerVisible();
                            ((MainActivity) getActivity()).selectTabAtIndex(0);
                        } else {
                            cameraSelected.setText("");
                            cameraSelected.setTag("");
                            retailerSelected.setText("");
                            retailerSelected.setTag("");
                            editTextCoupon.setText("");
                        }
                    }
                });

        // Styling is applied after show, since the builder only returns a live dialog from show.
        AlertDialog dialog = builder.show();
        CustomAlertDialog.customAlertDialog(getActivity(), dialog);
    }


    /**
     * Refreshes the store list without a progress dialog or any user-visible result; called once
     * from onViewCreated.
     */
    public void getStoreList() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("action", "get_store_list");

        params.put("device",Build.BOARD);

        VolleyUtility volleyUtility = new VolleyUtility(getActivity(), getClass().getName());

        // Sends only the action and device fields, unlike callCuponWS, which also sends the user's
        // email and id.
        volleyUtility.makeGetRequest("http://admin.example/webservices/pro/1.0.4/index.php?", params,

                new VolleyUtility.VolleyResponseHandler() {

                    @Override
                    public void onResponseReceived(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            String status, code;

                            code = response.getString("code");
                            status = response.getString("status");
                            // Only a "400" reply replaces the cache and lists; any other code
                            // keeps the stores loaded from the cache.
                            if (code.equalsIgnoreCase("400")) {

                                JSONArray jsonArray = response.getJSONArray("store_data");

                                // Written before the loop and as the array's string form, which
                                // onViewCreated parses back next time; if an entry then fails to
                                // parse, the cache holds the full array while the lists hold only
                                // the entries before it.
                                CamApp.get().setString(Common.KEY_STORE_LIST, "" + jsonArray);

                                mListRetailerStore = new ArrayList<RetailerStoreModel>();

                                mListStoreName = new ArrayList<String>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String store_name = jsonObject.getString("store_name");

                                    RetailerStoreModel retailerStore = new RetailerStoreModel(jsonObject.getString("store_id"), store_name);

                                    mListRetailerStore.add(retailerStore);

                                    mListStoreName.add(store_name);
                                }


                            }

                        } catch (JSONException e) {
                        } catch (Exception e) {
                        }
                    }

                    // Errors are ignored, so the retailer picker keeps showing the cached stores.
                    @Override
                    public void onErrorResponse(String errorCause) {

                    }

                });

    }
}
