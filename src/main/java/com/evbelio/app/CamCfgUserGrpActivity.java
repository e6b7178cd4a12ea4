/*
 * Shows and manages the user accounts stored on one camera: it lists the camera's user slots, and
 * lets the owner add, edit, delete, disable or share a user. Edits and deletes change the
 * in-memory user table at once and are written back to the camera in onStop, while enable/disable
 * is saved immediately. Picking a menu entry copies that user's details into the string fields,
 * which the share and delete web-service calls then read. Device replies come in through
 * onDevRecvUserConfigData, which posts MSG_REFRESH_DATA to the handler so that the list reloads on
 * the handler's thread.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.util.VolleyUtility;
import com.cc.view.actiivity.BaseActivity1;
import com.cc.view.actiivity.CamApp;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataUserItem;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CamCfgUserGrpActivity extends BaseActivity1
{
	private static final int MSG_REFRESH_DATA = 0x01;

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so GetInstance returns null whenever no
	 * instance of this screen is alive.
	 */
	static CamCfgUserGrpActivity m_inst = null;

	protected CamCfgUserAdapter m_UserApd;
	protected ListView m_lstUser = null;
	private ImageButton m_btnAdd = null ;
	private BeanCam m_CamData = null;
	private P2PCam m_Cam = null;
	/**
	 * Set by the add, edit and delete paths; when true, onStop writes the whole user table back to
	 * the camera.
	 */
	private boolean m_bChanged = false;
	/**
	 * Filled from the chosen user each time a menu entry is clicked; callShareWS URL-encodes some
	 * of these in place, so the stored values change after a share.
	 */
	private String camera_id="",camera_name="",share_type="",user_password="",user_name="";

	public static CamCfgUserGrpActivity GetInstance()
	{
		return m_inst;
	}

	/**
	 * Built with no arguments, so it is bound to the Looper of the thread that created the
	 * activity; whatever thread calls onDevRecvUserConfigData, the refresh runs there.
	 */
	private Handler m_MsgHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch( msg.what )
			{
				case MSG_REFRESH_DATA:
				{
					// Reloads the user table before the adapter redraws, so the list shows the
					// data that just arrived from the device.
					if( m_Cam != null )
						m_Cam.readUserInfor();
					
					m_UserApd.notifyDataSetChanged();
					
					CheckUserCount();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_cfg_user_grp);

		setActionBarTitle("User Privilege Options");
		setActionbarViewType(Actionbar_type.TYPE_DEFAULT);

		m_CamData = (BeanCam)this.getIntent().getSerializableExtra("cam");
        // An ID of 0 skips the lookup and leaves m_Cam null, so the list stays empty and the add
        // button does nothing.
        if( m_CamData.getID() != 0 )
        {
            P2PCamMng mng = P2PCamMng.GetInstance();
            m_Cam = mng.GetP2PCamByCamID(m_CamData.getID() );
        }
		
		// The order of these four entries must match the cases 0 to 3 in ShowCameraMoreMenu; entry
		// 3 is relabelled per user before each menu is shown.
		m_arMenu = new String[4];
        m_arMenu[0] = getString(R.string.str_edit);
		m_arMenu[1] = getString(R.string.str_share);
        m_arMenu[2] = getString(R.string.str_delete);
        m_arMenu[3] = getString(R.string.str_DisalbedAccUser);
		// The adapter must exist before InitActivityControl, because that method attaches it to
		// the list view.
		m_UserApd = new CamCfgUserAdapter(getApplicationContext(), m_Cam );

		InitActivityControl();
		
		m_inst = this;
	}

	@Override
	protected void onDestroy() 
	{

		m_inst = null;
		
		super.onDestroy();
	}

	protected void onStop()
	{
		if( m_bChanged )
		{
			// Edits and deletes made on this screen are only saved here, when the activity leaves
			// the foreground.
			if( m_Cam.saveCurrUserInfor() == false )
			{
				Toast.makeText(this,  getString(R.string.str_oper_failed), Toast.LENGTH_LONG).show();
			}
		}
		
		super.onStop();
	}
	
	void InitActivityControl()
	{
		m_btnAdd = (ImageButton)findViewById(R.id.btnAdd);
		m_btnAdd.setOnClickListener(this);
		TextView toplable = (TextView)findViewById(R.id.toplable);

		SpannableString out=new SpannableString(getString(R.string.select_create_new_user));
		StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
		// Makes the characters at indices 6 and 7 (the end index is exclusive) bold and 1.5 times
		// larger; the label string must be at least 8 characters long, or setSpan throws.
		out.setSpan(boldSpan, 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		out.setSpan(new RelativeSizeSpan(1.5f), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toplable.setText(out);

		m_lstUser = (ListView)findViewById(R.id.lstUsers);
		m_lstUser.setAdapter(m_UserApd);
		m_lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				OnSelectUserItem(pos);
			}
		});
		
		if( m_Cam != null )
		{
			// First reads the current user table so the list can be filled at once, then asks the
			// camera for its user data; the answer arrives later through onDevRecvUserConfigData.
			m_Cam.readUserInfor();
			m_Cam.reqUserInfor();
			m_UserApd.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCloseButtonClicked()
	{
		super.onCloseButtonClicked();
		finish();
	}
	
	@Override
	public void onClick(View v)
	{
		if( v == m_btnAdd )
			AddNewUser();
	}

	/**
	 * True while there is a free slot. For example, 3 valid users out of UserCount 4 gives true,
	 * and 4 out of 4 gives false, so AddNewUser does nothing.
	 */
	boolean CheckUserCount()
	{
		// Without a camera there is no user table to add to.
		return m_Cam != null && (m_Cam.m_UserInfor.GetValidUserCount() < m_Cam.m_UserInfor.UserCount);
	}
	
	public void AddNewUser()
	{
		if( CheckUserCount() )
		{
			Intent prm = new Intent(this, CamCfgUserItemActivity.class);
			prm.putExtra("cam", m_Cam.getCamInfor() );
			prm.putExtra("title", "Add User");
			// An index of -1 opens the item screen for a new user rather than for an existing
			// slot.
			prm.putExtra("idx", -1 );
			startActivityForResult(prm, 1);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent prm) 
	{
		super.onActivityResult(reqCode, resCode, prm);

		// Request code 1 covers both the add and the edit launches; result code 1 means the item
		// screen changed the table, so the list redraws and the change is marked for saving in
		// onStop.
		if( reqCode == 1 && resCode == 1 )
		{
			m_UserApd.notifyDataSetChanged();
			m_bChanged = true;
			
			CheckUserCount();
		}
	}
	
	public void OnSelectUserItem( int pos )
	{
		// The list position is used as an index among valid users only, which matches how the
		// adapter lists them.
		P2PDataUserItem usr = m_Cam.m_UserInfor.GetValidUserItemByIDX(pos);
		if( usr != null )
		{
			ShowCameraMoreMenu(usr, pos );
		}
	}

    String[] m_arMenu ;
	int m_nEditPos = -1;
    void ShowCameraMoreMenu(final P2PDataUserItem usr, final int pos)
    {
        if( m_Cam != null)
        {
        	// Kept in a field because the menu callback and SetAccessUserDisabled read it after
        	// this method returns.
        	m_nEditPos = pos;
            final AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
            mnubld.setTitle(usr.User);

			// Entry 3 toggles the account's state, so its label shows the opposite of the user's
			// current state.
			if(!usr.isUserDisabled())
				m_arMenu[3] = getString(R.string.str_DisalbedAccUser);
			else
				m_arMenu[3] = getString(R.string.str_EnalbedAccUser);

            mnubld.setItems(m_arMenu, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int idx)
                {
                	camera_id = ""+m_CamData.getUID();
                	camera_name = ""+m_CamData.getName();
                	// The group index is zero-based but the service takes it one-based: index 0 is
                	// sent as "1".
                	share_type = ""+(usr.GetGroupSelIndex()+1);
                	user_password = usr.Pwd;
					user_name = usr.User;
                    switch (idx)
                    {
                        case 0:
                        {
                            Intent prm = new Intent(CamCfgUserGrpActivity.this, CamCfgUserItemActivity.class);
                            prm.putExtra("cam", m_Cam.getCamInfor());
                            prm.putExtra("idx", m_nEditPos );
                            startActivityForResult(prm, 1);
                            
                        }
                        break;
                        case 1:
                        {
                        	openShareDialog();
                        }
                        break;
                        case 2:
                        {
                            // Passing null clears that slot, which frees room for a new user, so
                            // the add button is shown again.
                            m_Cam.m_UserInfor.SaveValidItemUserOK(null, m_nEditPos);
                            m_bChanged = true;
                            m_UserApd.notifyDataSetChanged();
							m_btnAdd.setVisibility(View.VISIBLE);
                            // Runs after the camera slot is cleared and uses the fields copied
                            // from the deleted user at the top of this callback.
                            callDeleteWS();
                        }
                        break;
                        case 3:
                        {
                        	SetAccessUserDisabled();
                        }
                        break;
                        default:
                            break;
                    }
                }
            });

			mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					return;
				}
			});

            mnubld.show();
        }
    }

    private void openShareDialog() {
		LayoutInflater li = LayoutInflater.from(CamCfgUserGrpActivity.this);
		View promptsView = li.inflate(R.layout.share_prompts, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CamCfgUserGrpActivity.this);
		alertDialogBuilder.setTitle("Share My Camera");
		alertDialogBuilder.setMessage("Enter New Users Email");
		// set share_prompts layout to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		// set dialog message
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton("Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The address is trimmed of spaces before it is sent.
						callShareWS(userInput.getText().toString().trim());
					}
				})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog dialog = alertDialogBuilder.create();
		// show it
		dialog.show();
		CustomAlertDialog.customAlertDialog(this, dialog);
	}
   
    private void callShareWS(String email) {

		String user_id = CamApp.get().getValue(Common.KEY_USERID);

		// Every response, parse-failure and error path below calls hideDialog, so the progress
		// dialog always closes when the request ends.
		showDialog();
		try {
			// Encodes the stored fields in place, overwriting them, so that spaces and symbols do
			// not break the query string.
			camera_name = URLEncoder.encode(camera_name, "UTF-8");
			user_password = URLEncoder.encode(user_password, "UTF-8");
			user_name = URLEncoder.encode(user_name, "UTF-8");
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://service.example/webservices/pro/1.0.4/index.php?"+"action=share_cam_access" + "&app_id=" + "3"
				+ "&cam_id=" + camera_id
				+ "&user_pwd=" + user_password
				+ "&cam_name=" + camera_name
				+ "&parent_user=" + user_id
				+ "&share_type=" + share_type
				+ "&user_name=" + user_name
				+ "&email=" + email ;
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
		(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideDialog();
				try
				{
					String code = response.getString("code");
					String status = response.getString("status");

					// The thank-you alert appears only when the service answers with code "400";
					// any other code just closes the progress dialog.
					if (code.equalsIgnoreCase("400"))
					{
						Log.d("Response", "" + response);
						callAlertDialog("Thanks", "Your Shared Invite\n Has Been Sent" ,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideDialog();
				}catch (Exception e) {
					e.printStackTrace();
					hideDialog();
				}
			}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();

						
					}
				});

		/*Add timeouts*/
		int socketTimeout = 60000;
		// Waits 60 seconds per attempt, with Volley's default retry count and backoff.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		
		CamApp.get().getRequestQueue().add(jsObjRequest);
    }

    private void callDeleteWSByUrl(){

		String user_id = CamApp.get().getValue(Common.KEY_USERID);
		try {
			// Only the camera name is URL-encoded here; the other fields go into the query as they
			// are.
			camera_name = URLEncoder.encode(camera_name, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://service.example/webservices/pro/1.0.4/index.php?"+"action=user_access_delete" + "&app_id=" + "3"
				+ "&cam_id=" + camera_id
				+ "&user_pwd=" + user_password
				+ "&cam_name=" + camera_name
				+ "&parent_user=" + user_id
				+ "&share_type=" + share_type
				+ "&user_name=" + user_name ;
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
		(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Response", "" + response);
				try
				{
					String code = response.getString("code");
					String status = response.getString("status");
					if (code.equalsIgnoreCase("400"))
					{
					}
				} catch (JSONException e) {
					Log.i("TAG", "" + e);
				}catch (Exception e) {
					Log.i("TAG", "" + e);
				}
			}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("TAG", "" + error);

					}
				});

		/*Add timeouts*/
		int socketTimeout = 30000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		CamApp.get().getRequestQueue().add(jsObjRequest);
    }
    
    public void callDeleteWS(){
		String user_id = CamApp.get().getValue(Common.KEY_USERID);
    	// The same delete request as callDeleteWSByUrl, sent through VolleyUtility with a
    	// parameter map instead of a hand-built URL.
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "user_access_delete");
		params.put("app_id", "3");
		params.put("cam_id", camera_id);
		params.put("user_pwd", user_password);
		params.put("cam_name", camera_name);
		params.put("parent_user", user_id);
		params.put("share_type", share_type);
		params.put("user_name",user_name);

		VolleyUtility volleyUtility = new VolleyUtility(this,this.getClass().getName());

		volleyUtility.makeGetRequest("https://service.example/webservices/pro/1.0.4/index.php?", params, new VolleyUtility.VolleyResponseHandler() {
			@Override
			public void onResponseReceived(JSONObject response) {
				Log.i("Response", "" + response);
				try {
					String code = response.getString("code");
					String status = response.getString("status");
					if (code.equalsIgnoreCase("400")) {
					}
				} catch (JSONException e) {
					Log.i("TAG", "" + e);
				} catch (Exception e) {
					Log.i("TAG", "" + e);
				}

			}

			// A failed delete is ignored; the user has already been removed from the camera's
			// table.
			@Override
			public void onErrorResponse(String msg) {
			}
		});




    }
    /**
     * The only button just dismisses the dialog; the boolean argument is not read.
     */
    private void callAlertDialog(String title, String message,
			boolean b) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CamCfgUserGrpActivity.this);

		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

			}
		});
		
		// create alert dialog
				AlertDialog dialog = alertDialogBuilder.create();
				// show it
				dialog.show();
				CustomAlertDialog.customAlertDialog(CamCfgUserGrpActivity.this, dialog);
	}
    void SetAccessUserDisabled()
    {
		// Works on the slot chosen in the last menu and flips its disabled flag.
		P2PDataUserItem usr = m_Cam.m_UserInfor.GetValidUserItemByIDX(m_nEditPos);
		usr.SetUserDisabled(!usr.isUserDisabled()) ;
		m_Cam.m_UserInfor.SaveValidItemUserOK(usr, m_nEditPos );
		// Unlike edit and delete, this change is written to the camera at once; on success the
		// user table is requested again so the list can update when the device answers.
		if( m_Cam.saveCurrUserInfor() == false )
		{
			Toast.makeText(this, getString(R.string.str_oper_failed), Toast.LENGTH_LONG).show();
		}
		else
		{
			m_Cam.reqUserInfor();
		}
    }
    
    public void onDevRecvUserConfigData(int hnd)
    {
        // Ignores notifications for other cameras by matching the P2P handle, and does nothing
        // when no camera is bound.
        if (m_Cam != null && hnd == m_Cam.getCameraP2PHandle())
        {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            m_MsgHandler.sendMessage(msg);
        }
    }

	
}
