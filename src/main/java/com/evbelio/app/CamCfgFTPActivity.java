/*
 * Lets the user view and edit a camera's FTP upload settings, then waits for the result of the
 * camera's FTP test. The camera comes from the ID of the BeanCam passed as the "cam" extra. The
 * form shows the cached m_FTPCfg at once and refreshes when onDevRecvFTPConfigData posts
 * MSG_REFRESH_DATA to m_MsgHandler. Saving writes the form into m_FTPCfg and calls
 * saveCurrFTPConfig; a set configuration then polls the test result every two seconds behind a
 * progress dialog until success, failure, going offline or a timeout of about 400 seconds. After
 * success the screen closes on the next tick, while a failure message stays in m_lbTestRes.
 */
package com.evbelio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgFTPActivity extends Activity implements View.OnClickListener {

    static CamCfgFTPActivity m_inst = null;

    private final static int MSG_REFRESH_DATA = 1;
    private final static int MSG_SYNC_TIMEOUT = 2;
    private final static int MSG_TEST_RES = 3;

    private EditText m_edSev = null;
    private EditText m_edPort = null;
    private EditText m_edUser = null;
    private EditText m_edPwd = null;
    private EditText m_edDir = null;
    private TextView m_lbTestRes = null;

    private Button m_btnOK = null;
    private Button m_btnCancel = null;
    private ImageView m_imgGoBack = null;

    private boolean m_bTestOK = false;
    private int m_nTestCounter = 0;

    private ProgressDialog m_procebar = null;

    private BeanCam m_CamData = null;
    private P2PCam m_Cam = null;

    public static CamCfgFTPActivity GetInstance() {
        return m_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which otherwise throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_ftp);

        m_CamData = (BeanCam) getIntent().getSerializableExtra("cam");
        // With an ID of 0, m_Cam stays null; the form stays empty and saving does nothing.
        if (m_CamData.getID() != 0) {
            P2PCamMng mng = P2PCamMng.GetInstance();
            m_Cam = mng.GetP2PCamByCamID(m_CamData.getID());
        }

        InitActivityControl();
        m_inst = this;

    }

    @Override
    protected void onDestroy() {

        m_inst = null;
        // The test-result polling and its wait dialog end with the screen.
        m_MsgHandler.removeCallbacksAndMessages(null);
        ExitSyncTimeWaiting();

        super.onDestroy();
    }

    void InitActivityControl()
    {
        m_edSev = (EditText)findViewById(R.id.edFTPSev);
        m_edPort = (EditText)findViewById(R.id.edFTPPort);
        m_edUser = (EditText)findViewById(R.id.edFTPUser);
        m_edPwd = (EditText)findViewById(R.id.edFTPPwd);
        m_edDir = (EditText)findViewById(R.id.edFTPDir);
        m_lbTestRes = (TextView)findViewById(R.id.lbTestRes);

        m_btnOK = (Button)findViewById(R.id.btnOK);
        m_btnCancel = (Button)findViewById(R.id.btnCancel);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        m_imgGoBack = (ImageView)findViewById(R.id.btnGoBack);
        m_imgGoBack.setOnClickListener(this);

        // The test-result label starts blank and only shows a failure message from
        // CheckFTPTestResult.
        m_lbTestRes.setText("");

        // The request is asynchronous: the fields show the cached m_FTPCfg now and are refreshed
        // when the camera replies.
        if(m_Cam != null) {
            m_Cam.reqFTPConfig();
            UpdateFTPConfigShow();
        }
    }

    public void onClick(View v)
    {
        if(v == m_btnOK) {
            SaveCurrentFTPConfig();
        } else if(v == m_btnCancel) {
            finish();
        } else if( v == m_imgGoBack) {
            finish();
        }
    }

    public void UpdateFTPConfigShow()
    {
        if(m_Cam != null) {
            m_edSev.setText(m_Cam.m_FTPCfg.FTPServer);
            m_edPort.setText(String.format("%d", m_Cam.m_FTPCfg.Port));
            m_edUser.setText(m_Cam.m_FTPCfg.User);
            m_edPwd.setText(m_Cam.m_FTPCfg.Pwd);
            m_edDir.setText(m_Cam.m_FTPCfg.Dir);
        }
    }

    void ExitSyncTimeWaiting()
    {
        // Clears the counter only while a dialog is open. CheckFTPTestResult relies on this by
        // setting its counter after the call.
        if(m_procebar != null) {
            m_nTestCounter = 0;
            m_procebar.dismiss();
            m_procebar = null;
        }
    }

    void StartSyncLoadWaiting()
    {
        ExitSyncTimeWaiting();
        // An offline camera gets no dialog and no polling, although the config was already saved.
        // Otherwise 200 ticks of 2000 ms, plus the final tick that reports the timeout, give about
        // 402 seconds.
        if( m_procebar == null && m_Cam != null &&
                m_Cam.ISDeviceOnline() != false) {
            m_bTestOK = false;
            m_nTestCounter = 200;
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_TIMEOUT;
            m_MsgHandler.sendMessageDelayed(msg, 2000);

            m_Cam.reqFTPTestRes();

             m_procebar = ProgressDialog.show(this, m_Cam.getCameraName(),
                    getString(R.string.str_ftp_test_wait), true, true, cancelListener);
        }
    }

    /**
     * On each tick after success, the counter of 1 drops to 0 and the screen finishes. Before
     * success, a missing dialog stops polling and an offline camera fails the wait. Otherwise the
     * result is requested again and the tick reposted until the counter runs out.
     */
    public void OnProcessTimeOut()
    {
        if(m_bTestOK) {
            if(m_nTestCounter > 0) {
                --m_nTestCounter;
                if(m_nTestCounter == 0)
                    finish();
                else {
                    Message msg = Message.obtain();
                    msg.what = MSG_SYNC_TIMEOUT;
                    m_MsgHandler.sendMessageDelayed(msg, 2000);
                }
            }
        } else {
            if( m_procebar != null ) {

                if(m_Cam.ISDeviceOnline() == false) {
                    ExitSyncTimeWaiting();
                    ShowMsg(getString(R.string.str_oper_failed));
                } else {
                    m_Cam.reqFTPTestRes();
                    if(m_nTestCounter < 1) {
                        ExitSyncTimeWaiting();
                        ShowMsg(getString(R.string.stralm_oper_timeout));
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_SYNC_TIMEOUT;
                        m_MsgHandler.sendMessageDelayed(msg, 2000);
                        --m_nTestCounter;
                    }
                }
            }
        }
    }

    void ShowMsg(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    boolean SaveCurrentFTPConfig() {
        boolean bRet = false;

        if (m_Cam != null) {

            // Used when the port box is empty: the FTP port.
            int prt = 21;
            try
            {
                String portText = m_edPort.getText().toString();
                if(portText.length() > 0) {
                    prt = Integer.parseInt(portText);
                    // Accepts 1 to 32767, so "2121" passes and "40000" is rejected. Non-numeric
                    // text reaches the catch through NumberFormatException.
                    if(prt < 1 || prt > Short.MAX_VALUE) {
                        ShowMsg(getString(R.string.str_port_error));
                        return bRet;
                    }
                }
            }
            catch (Exception e)
            {
                ShowMsg(getString(R.string.str_port_error));
                return bRet;
            }

            // The server name is trimmed; user, password and directory are stored exactly as
            // typed.
            m_Cam.m_FTPCfg.FTPServer =m_edSev.getText().toString().trim();

            m_Cam.m_FTPCfg.Port = prt;
            m_Cam.m_FTPCfg.User = m_edUser.getText().toString();
            m_Cam.m_FTPCfg.Pwd = m_edPwd.getText().toString();
            m_Cam.m_FTPCfg.Dir = m_edDir.getText().toString();

            // The server is checked only by length. An empty or one-character server saves Tag 0,
            // and the screen closes without a test.
            if(m_Cam.m_FTPCfg.FTPServer.length() > 1)
                m_Cam.m_FTPCfg.Tag = 1;		// Set The Parm
            else
                m_Cam.m_FTPCfg.Tag = 0;		// Reset The Parm

            // A failed save leaves the screen open with no message.
            if(m_Cam.saveCurrFTPConfig() != false) {
                if(m_Cam.m_FTPCfg.Tag == 0) {
                    ShowMsg(getString(R.string.str_oper_ok));
                    finish();
                } else
                    StartSyncLoadWaiting();

                bRet = true;
            }
        }

        return bRet;
    }

    public void onDevRecvFTPConfigData(int hnd)
    {
        // Filters by this camera's P2P handle and hands the refresh to m_MsgHandler's thread.
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle()) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            m_MsgHandler.sendMessage(msg);
        }
    }

    void CheckFTPTestResult()
    {
        // Result 0 keeps waiting, and 1 closes the screen on the next tick. Any other value ends
        // the wait and shows the camera's message in both the label and a toast.
        if(m_Cam.m_FTPTest.Result != 0) {

            if(m_Cam.m_FTPTest.Result == 1) {
                ExitSyncTimeWaiting();
                m_bTestOK = true;
                m_nTestCounter = 1;
                ShowMsg(getString(R.string.str_oper_ok));
            } else {
                ExitSyncTimeWaiting();
                m_lbTestRes.setText(m_Cam.m_FTPTest.Msg);
                ShowMsg(m_Cam.m_FTPTest.Msg);
            }
        }
    }

    public void OnDevFTPTestRecv(int hnd)
    {
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle()) {
            Message msg = Message.obtain();
            msg.what = MSG_TEST_RES;
            m_MsgHandler.sendMessage(msg);
        }
    }

    /**
     * Bound to the constructing thread's looper; all three message codes are handled there in
     * order.
     */
    private Handler m_MsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case MSG_REFRESH_DATA:
                    UpdateFTPConfigShow();
                    break;
                case MSG_SYNC_TIMEOUT:
                    OnProcessTimeOut();
                    break;
                case MSG_TEST_RES:
                    CheckFTPTestResult();
                    break;
            }
        }
    };

    /**
     * Cancelling the dialog nulls m_procebar, so the next pending tick neither polls nor reposts.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialogInterface)
        {
            ExitSyncTimeWaiting();
        }
    };

}
