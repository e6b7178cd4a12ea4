/*
 * Lets the user view and edit a camera's alert e-mail settings, then waits for the result of the
 * camera's e-mail test. On creation it finds the P2PCam by the ID of the BeanCam passed as the
 * "cam" extra and asks the camera for its settings. It fills the form from the cached m_EMailCfg
 * at once. The camera's reply arrives through onDevRecvEMailConfigData, which posts to
 * m_MsgHandler so the form refreshes on the handler's thread. Saving writes the form into
 * m_EMailCfg and calls saveCurrEMailConfig; for a set configuration it then polls the test result
 * every two seconds behind a progress dialog until success, failure, going offline or timeout.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgEMailActivity extends BaseActivity1 {

    /**
     * Set once the form is built and cleared in onDestroy. GetInstance returns it, so callers get
     * null before setup finishes or after the screen is gone.
     */
    static CamCfgEMailActivity m_inst = null;

    /**
     * Message codes for m_MsgHandler: refresh the form, run one polling tick, and check a received
     * test result.
     */
    private final static int MSG_REFRESH_DATA = 1;
    private final static int MSG_SYNC_TIMEOUT = 2;
    private final static int MSG_TEST_RES = 3;

    private TextView m_selTLS = null;
    private ArrayAdapter m_apdTLS;

    private EditText m_edSender = null;
    private EditText m_edRecv1 = null;
    private EditText m_edRecv2 = null;
    private EditText m_edRecv3 = null;
    private EditText m_edRecv4 = null;
    private EditText m_edSmtp = null;
    private EditText m_edPort = null;
    private EditText m_edUser = null;
    private EditText m_edPwd = null;

    /**
     * Index into both m_arrTLS and m_arrUseTLS for the chosen TLS mode. The picker dialog, the
     * sender lookup and the loaded config all set it.
     */
    private int mTlsSelectedPosition = 0;

    private ImageButton m_btnOK = null;
    private ImageButton m_btnCancel = null;

    /**
     * m_bTestOK switches OnProcessTimeOut from polling to closing the screen. m_nTestCounter
     * counts the remaining two-second ticks in either phase.
     */
    private boolean m_bTestOK = false;
    private int m_nTestCounter = 0;

    private ProgressDialog m_procebar = null;

    private BeanCam m_CamData = null;
    private P2PCam m_Cam = null;

    /**
     * Lets UpdateMailSenderInfor tell the first focus loss after loading from later ones. It is
     * cleared each time the form is filled from the camera.
     */
    private boolean  m_bSenderChanged = false;

    /**
     * Stored TLS values, index-aligned with the labels in m_arrUseTLS. mTlsSelectedPosition
     * indexes both, and index 0 saves an empty string.
     */
    private final String[] m_arrTLS = {"",
                        "UseSTARTTLS",
                        "UseTLS"};
    private final String[] m_arrUseTLS = {"None",
                        "Use START TLS",
                        "Use TLS"
                        };

    /**
     * Four index-aligned tables: a sender containing m_arrMailName[i] gets server m_arrMailSev[i],
     * port m_arrMailSevPort[i] and TLS position m_arrMailTLS[i]. Entries are checked in order, so
     * the first domain found in the address wins.
     */
    private final String[] m_arrMailName = {"@gmail.com",
            "@sina.com",
            "@sina.cn",
            "@qq.com",
            "@sohu.com",
            "@126.com",
            "@163.com",
            "@tom.com",
            "@263.net",
            "@21cn.com",
            "@yeah.net",
            "@eyou.com",
            "@yahoo.com"

    };

    private final String[] m_arrMailSev = {"smtp.gmail.com",
            "smtp.sina.com",
            "smtp.sina.com",
            "smtp.qq.com",
            "smtp.sohu.com",
            "smtp.126.com",
            "smtp.163.com",
            "smtp.tom.com",
            "smtp.263.net",
            "smtp.21cn.com",
            "smtp.yeah.net",
            "mx.eyou.com",
            "smtp.mail.yahoo.com"
    };

    private final int[] m_arrMailSevPort = {587,
            25,
            25,
            25,
            25,
            25,
            25,
            25,
            25,
            25,
            25,
            25,
            25
    };

    /**
     * Each value indexes m_arrUseTLS and m_arrTLS: 1 gives "Use START TLS" and 0 gives "None".
     */
    private final int [] m_arrMailTLS = {1,0,0,0,0,0,0,0,0,0,0,0,1};

    public static CamCfgEMailActivity GetInstance() {
        return m_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_email);

        m_CamData = (BeanCam)getIntent().getSerializableExtra("cam");
        // With an ID of 0, m_Cam stays null; the form then shows only defaults and saving does
        // nothing.
        if(m_CamData.getID() != 0) {
            P2PCamMng mng = P2PCamMng.GetInstance();
            m_Cam = mng.GetP2PCamByCamID(m_CamData.getID());
        }

        // The adapter must exist before InitActivityControl, which sets its dropdown layout.
        m_apdTLS = new ArrayAdapter(this, android.R.layout.simple_spinner_item, m_arrUseTLS);

        InitActivityControl();
        m_inst = this;

        setActionBarTitle("Email Alert Setup");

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
        m_edSender = (EditText)findViewById(R.id.edSender);
        m_edRecv1 = (EditText)findViewById(R.id.edRecv1);
        m_edRecv2 = (EditText)findViewById(R.id.edRecv2);
        m_edRecv3 = (EditText)findViewById(R.id.edRecv3);
        m_edRecv4 = (EditText)findViewById(R.id.edRecv4);
        m_edSmtp = (EditText)findViewById(R.id.edSmtpSev);
        m_edPort = (EditText)findViewById(R.id.edSmtpPort);
        m_edUser = (EditText)findViewById(R.id.edSmtpUser);
        m_edPwd = (EditText)findViewById(R.id.edSmtpPwd);

        m_selTLS = (TextView)findViewById(R.id.selTSL);

        LinearLayout layTLS = (LinearLayout)findViewById(R.id.lbTSLContainer);
        layTLS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = onCreateDialogSingleChoice();
                dialog.show();
            }
        });

        m_btnOK = (ImageButton)findViewById(R.id.btnOK);
        m_btnCancel = (ImageButton)findViewById(R.id.btnCancel);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);


        m_edSender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus events fire on both gain and loss; only a loss triggers the server lookup.
                if(m_edSender.hasFocus() == false)
                    UpdateMailSenderInfor();
            }
        });

        m_apdTLS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_selTLS.setText(m_arrUseTLS[0]);

        // The request is asynchronous. The form first shows whatever m_EMailCfg already holds, and
        // the camera's answer later refreshes it through onDevRecvEMailConfigData.
        if(m_Cam != null) {
            m_Cam.reqEMailConfig();
            UpdateEMailConfigShow();
        }
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    public void onClick(View v)
    {
        if(v == m_btnOK) {
            SaveCurrentEMailConfig();
        } else if(v == m_btnCancel) {
            finish();
        }
    }

    void UpdateMailSenderInfor()
    {
        String snd = m_edSender.getText().toString().toLowerCase();
        // While the sender still equals the loaded one, the first focus loss only sets
        // m_bSenderChanged, so server values read from the camera are not overwritten. Any later
        // focus loss, or a different sender (or no camera, so nothing loaded), refills them from
        // the table.
        if(m_Cam == null || snd.compareToIgnoreCase(m_Cam.m_EMailCfg.Sender) != 0 || m_bSenderChanged) {
            for (int i = 0; i < m_arrMailName.length; ++i) {
                if (snd.indexOf(m_arrMailName[i]) != -1) {
                    m_edSmtp.setText(m_arrMailSev[i]);
                    m_edPort.setText(String.format("%d", m_arrMailSevPort[i]));
                    m_selTLS.setText(m_arrUseTLS[m_arrMailTLS[i]]);
                    mTlsSelectedPosition = m_arrMailTLS[i];
                    break;
                }
            }
        } else {
            m_bSenderChanged = true;
        }
    }

    public void UpdateEMailConfigShow()
    {
        if(m_Cam != null) {
            // Reset so that the next focus loss on an unchanged sender again counts as the first.
            m_bSenderChanged = false;
            // Only the first four receivers are shown; missing ones leave their boxes empty.
            String[] rcv = m_Cam.m_EMailCfg.GetRecevier();
            m_edSender.setText(m_Cam.m_EMailCfg.Sender);
            m_edRecv1.setText(rcv != null && rcv.length > 0 ? rcv[0] : "");
            m_edRecv2.setText(rcv != null && rcv.length > 1 ? rcv[1] : "");
            m_edRecv3.setText(rcv != null && rcv.length > 2 ? rcv[2] : "");
            m_edRecv4.setText(rcv != null && rcv.length > 3 ? rcv[3] : "");
            m_edSmtp.setText(m_Cam.m_EMailCfg.Smtp);
            m_edPort.setText(String.format("%d", m_Cam.m_EMailCfg.Port));
            m_edUser.setText(m_Cam.m_EMailCfg.User);
            m_edPwd.setText(m_Cam.m_EMailCfg.Pwd);


            // Case-insensitive match on the stored TLS value. With no match, mTlsSelectedPosition
            // keeps its previous value.
            int x;
            for(x = 0; x < m_arrTLS.length; ++x) {
                if(m_Cam.m_EMailCfg.TLS.compareToIgnoreCase(m_arrTLS[x]) == 0) {
                    mTlsSelectedPosition = x;
                    break;
                }
            }
            m_selTLS.setText(m_arrUseTLS[mTlsSelectedPosition]);
        }
    }

    void ExitSyncTimeWaiting()
    {
        // Only clears the counter while a dialog is open, and leaves m_bTestOK as it is. A success
        // countdown set after this call therefore survives.
        if(m_procebar != null) {
            m_nTestCounter = 0;
            m_procebar.dismiss();
            m_procebar = null;
        }
    }

    void StartSyncLoadWaiting()
    {
        ExitSyncTimeWaiting();
        // An offline camera gets no dialog and no polling, and the screen stays open with the
        // config already saved. Otherwise 200 ticks of 2000 ms, plus the final tick that reports
        // the timeout, give a wait of about 402 seconds.
        if( m_procebar == null && m_Cam != null &&
                m_Cam.ISDeviceOnline() != false) {
            m_bTestOK = false;
            m_nTestCounter = 200;
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_TIMEOUT;
            m_MsgHandler.sendMessageDelayed(msg, 2000);

            m_Cam.reqEMailTestRes();

            m_procebar = ProgressDialog.show(this, m_Cam.getCameraName(),
                    getString(R.string.str_email_test_wait), true, true, cancelListener);
        }
    }

    /**
     * Runs on each MSG_SYNC_TIMEOUT tick. After a successful test the counter is 1, so the next
     * tick drops it to 0 and closes the screen about two seconds after the success toast. Before
     * success, each tick asks the camera for the result again and reposts itself while the counter
     * lasts.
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
            // A missing dialog means the wait was cancelled or has ended, so the tick neither
            // polls nor reposts.
            if( m_procebar != null ) {

                if(m_Cam.ISDeviceOnline() == false) {
                    ExitSyncTimeWaiting();
                    ShowMsg(getString(R.string.str_oper_failed));
                } else {
                    m_Cam.reqEMailTestRes();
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

    String AppendEMailRecv(String rcv, String nw)
    {
        if(nw.length() >= 1) {
            if(rcv.length() > 0)
                rcv += ";" + nw;
            else
                rcv = nw;
        }

        return rcv;
    }

    boolean SaveCurrentEMailConfig() {
        boolean bRet = false;

        if (m_Cam != null) {
            String snd = m_edSender.getText().toString();
            String rcv = m_edRecv1.getText().toString().trim();

            rcv = AppendEMailRecv(rcv, m_edRecv2.getText().toString().trim());
            rcv = AppendEMailRecv(rcv, m_edRecv3.getText().toString().trim());
            rcv = AppendEMailRecv(rcv, m_edRecv4.getText().toString().trim());

            String smtp = m_edSmtp.getText().toString().trim();
            int prt = 25;
            // Sender, at least one receiver and the server are required. The port may be empty and
            // then stays 25.
            if(snd.length() < 1 || rcv.length() < 1 || smtp.length() < 1) {
                ShowMsg(getString(R.string.stralm_input_data));
                return bRet;
            }
            try
            {
                String portText = m_edPort.getText().toString();
                if(portText.length() > 0) {
                    prt = Integer.parseInt(portText);
                    // Accepts 1 to 32767 (Short.MAX_VALUE), so "587" passes and "65535" is
                    // rejected. Non-numeric text throws NumberFormatException, which the catch
                    // turns into the same message.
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

            m_Cam.m_EMailCfg.Sender =snd;
            m_Cam.m_EMailCfg.Recv = rcv;
            m_Cam.m_EMailCfg.Smtp = smtp;
            m_Cam.m_EMailCfg.Port = prt;
            m_Cam.m_EMailCfg.TLS = m_arrTLS[mTlsSelectedPosition];
            m_Cam.m_EMailCfg.User = m_edUser.getText().toString();
            m_Cam.m_EMailCfg.Pwd = m_edPwd.getText().toString();

            // Both were checked non-empty above, so Tag 0 only results when the sender or the
            // joined receivers are a single character.
            if(snd.length() > 1 && rcv.length() > 1)
                m_Cam.m_EMailCfg.Tag = 1;		// Set The Parm
            else
                m_Cam.m_EMailCfg.Tag = 0;		// Reset The Parm

            // A Tag 0 save closes the screen at once, and a Tag 1 save starts the test-result
            // wait. If saveCurrEMailConfig fails, no message is shown and the screen stays open.
            if(m_Cam.saveCurrEMailConfig() != false) {
                if(m_Cam.m_EMailCfg.Tag == 0) {
                    ShowMsg(getString(R.string.str_oper_ok));
                    finish();
                } else
                    StartSyncLoadWaiting();

                bRet = true;
            }
        }

        return bRet;
    }

    public void onDevRecvEMailConfigData(int hnd)
    {
        // Only notifications for this camera's P2P handle are taken. The refresh is posted to
        // m_MsgHandler, so the form is touched on the handler's thread rather than the caller's.
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle()) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            m_MsgHandler.sendMessage(msg);
        }
    }

    void CheckEMailTestResult()
    {
        // Result 0 leaves the wait running for further ticks. 1 is success and arms the closing
        // countdown; any other value ends the wait and shows the camera's message.
        if(m_Cam.m_EMailTest.Result != 0) {

            if(m_Cam.m_EMailTest.Result == 1) {
                ExitSyncTimeWaiting();
                m_bTestOK = true;
                // ExitSyncTimeWaiting just zeroed the counter, so it is set afterwards; one more
                // tick then finishes the screen.
                m_nTestCounter = 1;
                ShowMsg(getString(R.string.str_oper_ok));
            } else {
                ExitSyncTimeWaiting();
                ShowMsg(m_Cam.m_EMailTest.Msg);
            }
        }
    }

    public void OnDevEMailTestRecv(int hnd)
    {
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle()) {
            Message msg = Message.obtain();
            msg.what = MSG_TEST_RES;
            m_MsgHandler.sendMessage(msg);
        }
    }

    // Lets the user pick the TLS mode from a single-choice list
    public Dialog onCreateDialogSingleChoice()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        // The list opens on the current choice. Picking an item updates both the label and the
        // index that saving stores.
        builder.setSingleChoiceItems(m_arrUseTLS, mTlsSelectedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_selTLS.setText(m_arrUseTLS[which]);
                mTlsSelectedPosition = which;
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity
     * and handles all three message kinds there, one at a time.
     */
    private Handler m_MsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case MSG_REFRESH_DATA:
                    UpdateEMailConfigShow();
                    break;
                case MSG_SYNC_TIMEOUT:
                    OnProcessTimeOut();
                    break;
                case MSG_TEST_RES:
                    CheckEMailTestResult();
                    break;
            }
        }
    };

    /**
     * Backing out of the cancelable progress dialog nulls m_procebar. The next pending tick then
     * finds no dialog and stops polling.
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
