/*
 * Edits one user slot of a camera's user list. onCreate reads the "idx" and "cam" extras, looks up
 * the live P2PCam and prefills the name, password, group label and enabled checkbox from the
 * stored user item, or starts from a fresh item. Pressing OK sends the entered values to a web
 * service through VolleyUtility. Only when the reply's code is "400" does onSuccess copy the
 * fields into m_User, reject a duplicate name, store the item at the same index and finish with
 * result 1. Cancel finishes with result 0. selectedIndex is shared by the group popup, the prefill
 * and onSuccess.
 */
package com.evbelio.app;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.cc.util.VolleyUtility;
import com.cc.view.actiivity.BaseActivity1;
import com.cc.view.actiivity.CamApp;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataUserItem;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.HashMap;

import org.json.JSONObject;

public class CamCfgUserItemActivity extends BaseActivity1 {

    private ImageButton m_btnOK  =  null;
    private ImageButton m_btnCancel =   null;

    private Spinner m_selGrp  =  null;
    private  ArrayAdapter m_apdGrp;
    private EditText m_edUser =  null;
    private EditText m_edPwd =  null;
    
    private BeanCam m_CamData = null;
    private P2PCam m_Cam = null;

    String [] m_arUserGroup;
    /**
     * Item being edited. After onCreate it is never null: either the camera's stored item at
     * m_nUserIdx or a new empty one.
     */
    P2PDataUserItem m_User = null;
    /**
     * Slot index from the "idx" extra, used both to read the stored item and to check and save it
     * in onSuccess.
     */
    int m_nUserIdx = 0;

    /**
     * Shows the inverse of the item's disabled flag: checked means enabled, both in the prefill
     * and in onSuccess.
     */
    private CheckBox m_chkUserEnabled;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_add_nd_edit_user);

        String title ="Edit Usere";

        try
        {
            // A missing extra makes getStringExtra return null rather than throw, so the title is
            // then null and the default text is not kept.
            title = getIntent().getStringExtra("title");
        }
        catch (Exception e)
        {}
        setActionBarTitle(title);

        final RelativeLayout selGrpLayout=(RelativeLayout) findViewById(R.id.selGrpLayout);
        final TextView groupTv =(TextView) findViewById(R.id.groupTv);

        // The order of this array must match the group indexes stored in user items, because the
        // prefill indexes into it with GetGroupSelIndex and the popup maps a title back to its
        // position.
        final String[] groupTypeArray=getResources().getStringArray(R.array.groupType);
        m_chkUserEnabled=(CheckBox) findViewById(R.id.syncPhoneTimeCheckbox);

        //default value is on/true
        m_chkUserEnabled.setChecked(true);

        selGrpLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(CamCfgUserItemActivity.this,
                        selGrpLayout);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.user_group_popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps the chosen title back to its position with a case-insensitive
                        // match; choosing the second entry sets selectedIndex to 1. If no entry
                        // matches, selectedIndex keeps its previous value while the label still
                        // changes.
                        String sltTxt=item.getTitle().toString();
                        int groupTypeArrayLength=groupTypeArray.length;
                        for(int i=0; i< groupTypeArrayLength; i++){
                            if(sltTxt.equalsIgnoreCase(groupTypeArray[i])){
                                selectedIndex=i;
                                break;
                            }
                        }
                        groupTv.setText(sltTxt);
                        return true;
                    }
                });

                popup.show();
            }
        });

        // The "idx" extra must be present, because a null value cannot be unboxed to int.
        m_nUserIdx = (Integer) getIntent().getSerializableExtra("idx");
        m_CamData =  (BeanCam) getIntent().getSerializableExtra("cam");
        // A camera ID of 0 skips the lookup, so m_Cam stays null and SaveCurrentUser later returns
        // false without sending anything.
        if( m_CamData.getID() != 0)
        {
            P2PCamMng mng = P2PCamMng.GetInstance();
            m_Cam = mng.GetP2PCamByCamID( m_CamData.getID() );

            m_User = m_Cam.m_UserInfor.GetValidUserItemByIDX(m_nUserIdx);

            // Catches a stored group index outside groupTypeArray; the exception is logged and the
            // remaining prefill steps for that item are skipped.
            try {
                if(m_User != null ) {
                    String txt = groupTypeArray[m_User.GetGroupSelIndex()];
                    groupTv.setText(txt);
                    selectedIndex = m_User.GetGroupSelIndex();
                    boolean isDisabled = m_User.isUserDisabled();
                    m_chkUserEnabled.setChecked(! isDisabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fallback, so that InitActivityControl and onSuccess always have an item to read and
        // fill.
        if (m_User == null ) {
            m_User = new P2PDataUserItem();
        }


        m_arUserGroup = new String[3];

        m_arUserGroup[0] = getString(R.string.str_admin);
        m_arUserGroup[1] = getString(R.string.str_operator);
        m_arUserGroup[2] = getString(R.string.str_guest);

        m_apdGrp = new  ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,m_arUserGroup);
        
        InitActivityControl();
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    /**
     * Must run after m_User is set, since it prefills the two fields from its User and Pwd.
     */
    void InitActivityControl()
    {
        m_edUser = (EditText)findViewById(R.id.edUser);
        m_edPwd = (EditText)findViewById(R.id.edPwd);

        m_btnOK = (ImageButton)findViewById(R.id.btnOK);
        m_btnCancel = (ImageButton)findViewById(R.id.btnCancel);

        // The activity is the listener for both buttons; onClick tells them apart by reference.
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        m_edUser.setText(m_User.User);
        m_edPwd.setText(m_User.Pwd);
    }

    @Override
    public void onClick(View v) {

        if ( v == m_btnOK )
        {
            SaveCurrentUser();
        }
        else
        if ( v == m_btnCancel)
        {
            setResult(0);
            finish();
        }
    }

    /**
     * Returns true as soon as the request is queued, not when the user is saved; the save happens
     * later in onSuccess.
     */
    boolean SaveCurrentUser()
    {
        if ( m_Cam ==  null)
        {
            return false;
        }

        postUserAccess();

        return  true;
    }


    /**
     * Stays 0 for a new user unless a group is picked from the popup.
     */
    int selectedIndex=0;
    /**
     * Called from the network callback. It reads the fields again rather than the values that were
     * sent, so it stores whatever the fields hold when the reply arrives.
     */
    public void onSuccess() {
        try
        {
            m_User.User = m_edUser.getText().toString().trim();
            m_User.Pwd = m_edPwd.getText().toString().trim();
            m_User.SetGroupSelect(selectedIndex);
            m_User.SetUserDisabled(!m_chkUserEnabled.isChecked());
            boolean rs = m_Cam.m_UserInfor.CheckValidItemUserOK(m_User, m_nUserIdx);

            // On a rejected name the activity stays open and shows "<name> already exists" so the
            // user can change it and press OK again.
            if ( !rs )
            {
                Toast.makeText(CamCfgUserItemActivity.this,String.format("%s %s",m_User.User,getString(R.string.str_already_exists)), Toast.LENGTH_LONG).show();
                return;
            }

            m_Cam.m_UserInfor.SaveValidItemUserOK(m_User, m_nUserIdx);
            // Result 1 tells the caller a user was saved; Cancel sets 0.
            setResult(1);
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void postUserAccessByUrl() {
        if  (m_Cam != null) {
            showDialog();
            final String userName = m_edUser.getText().toString().trim();
            final String pwd = m_edPwd.getText().toString().trim();
            try {
                MainActivity minst = MainActivity.getInstance();
                if ( minst !=null){
                    String.valueOf(minst.getPackageManager().getPackageInfo(minst.getPackageName(), 0).versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String finalURL= "https://admin.camvendor.example/webservices/vendor_pro/1.0.4/index.php?";
            String url= finalURL+ String.format("action=user_access&cam_id=%s&user_name=%s&user_pwd=%s&parent_user=%s%s", m_Cam.m_CamInfor.getUID(), Uri.encode(userName), Uri.encode(pwd), CamApp.get().getValue(Common.KEY_USERID),Common.getCommanParameteras(CamCfgUserItemActivity.this));
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String code= response.getString("code");
                        String statusMsg= response.getString("status");
                        if (code.equalsIgnoreCase("400")) {
                            onSuccess();
                            showToast(statusMsg);
                        }else{
                            showToast(statusMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideDialog();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                }
            });
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            CamApp.get().getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Shows the progress dialog, sends the fields as a GET through VolleyUtility, and hides the
     * dialog on every path: after parsing a reply, even a malformed one, and on a network error.
     */
    public void postUserAccess() {
        if  (m_Cam != null) {
            showDialog();
            final String userName = m_edUser.getText().toString().trim();
            final String pwd = m_edPwd.getText().toString().trim();
            try {
                MainActivity minst = MainActivity.getInstance();
                if ( minst !=null){
                    String.valueOf(minst.getPackageManager().getPackageInfo(minst.getPackageName(), 0).versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String finalURL= "https://admin.camvendor.example/webservices/vendor_pro/1.0.4/index.php?";
            // The app's stored user ID goes out as parent_user.
            String user_id = CamApp.get().getValue(Common.KEY_USERID);
            HashMap<String,String> params = new HashMap<>();
            params.put("action","user_access");
            params.put("cam_id",m_Cam.m_CamInfor.getUID());
            params.put("user_name",userName);
            params.put("parent_user",user_id);
            params.put("user_pwd",pwd);
            //user_enabled => true => 0 ; false => 1
            if(m_chkUserEnabled.isChecked()){
                params.put("is_active","0");
            }else{
                params.put("is_active","1");
            }

            // The class name is passed as a tag alongside this activity as context.
            VolleyUtility volleyUtility = new VolleyUtility(CamCfgUserItemActivity.this,getClass().getName());
            volleyUtility.makeGetRequest(finalURL, params, new VolleyUtility.VolleyResponseHandler() {
                @Override
                public void onResponseReceived(JSONObject response) {
                    Log.i("Response", "" + response);
                    try {
                        String code= response.getString("code");
                        String statusMsg= response.getString("status");
                        // Only a "400" code triggers the local save. Any other code only shows the
                        // server's status text, and the entered values are not applied.
                        if (code.equalsIgnoreCase("400")) {
                            onSuccess();
                            showToast(statusMsg);
                        }else{
                            showToast(statusMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try block, so a reply missing "code" or "status" still
                    // dismisses the dialog.
                    hideDialog();
                }

                @Override
                public void onErrorResponse(String response) {
                    hideDialog();
                }
            });
        }
    }

}
