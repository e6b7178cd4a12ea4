/*
 * Edits one camera's DDNS settings through the P2PCam's shared m_DDNSCfg object. onCreate resolves
 * the camera from the intent, and InitActivityControl wires the form and asks the camera for its
 * config. The library reports the reply through onDevRecvDDNSConfigData on the static instance,
 * which posts a redraw. Saving copies the form back into m_DDNSCfg and calls saveCurrDDNSConfig.
 */
package com.evbelio.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * DDNS setup screen for one camera: shows the camera's DDNS config and saves the edited one.
 */
public class CamCfgDDNSActivity extends Activity implements View.OnClickListener {

    /**
     * Set after the form is ready and cleared in onDestroy; GetInstance returns null whenever no
     * screen is alive, so callers must check for it.
     */
    static CamCfgDDNSActivity m_inst = null;

    private final static int MSG_REFRESH_DATA = 1;

    private EditText m_edSev = null;
    private EditText m_edDomain = null;
    private EditText m_edUser = null;
    private EditText m_edPwd = null;
    private EditText m_edPort = null;

    private Button m_btnOK = null;
    private Button m_btnCancel = null;
    private ImageView m_imgGoBack = null;

    private P2PCam m_Cam = null;

    public static CamCfgDDNSActivity GetInstance() {
        return m_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView, because a window feature must be requested before content
        // is set or Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_ddns);

        // With camera ID 0, m_Cam stays null and OK saves nothing.
        BeanCam cam = (BeanCam) getIntent().getSerializableExtra("cam");
        if (cam.getID() != 0)
            m_Cam = P2PCamMng.GetInstance().GetP2PCamByCamID(cam.getID());

        InitActivityControl();
        // Assigned after the fields are found, so an instance handed out by GetInstance always has
        // a complete form.
        m_inst = this;
    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        super.onDestroy();
    }

    void InitActivityControl()
    {
        m_edSev = (EditText)findViewById(R.id.edDDNSSev);
        m_edDomain = (EditText)findViewById(R.id.edDDNSDomain);
        m_edUser = (EditText)findViewById(R.id.edDDNSUser);
        m_edPwd = (EditText)findViewById(R.id.edDDNSPwd);
        m_edPort = (EditText)findViewById(R.id.edDDNSPort);

        m_btnOK = (Button)findViewById(R.id.btnOK);
        m_btnCancel = (Button)findViewById(R.id.btnCancel);
        m_imgGoBack = (ImageView)findViewById(R.id.btnGoBack);
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);
        m_imgGoBack.setOnClickListener(this);

        // Shows cached values now; a later config reply redraws the form.
        if(m_Cam != null) {
            m_Cam.reqDDNSConfig();
            UpdateDDNSConfigShow();
        }
    }

    public void onClick(View v)
    {
        // Cancel and the back arrow both close the screen without saving.
        if(v == m_btnOK)
            SaveCurrentDDNSConfig();
        else
            finish();
    }

    public void UpdateDDNSConfigShow()
    {
        if(m_Cam != null) {
            // The fields show whatever m_DDNSCfg holds, so a reply that arrives also overwrites
            // edits in progress.
            m_edSev.setText(m_Cam.m_DDNSCfg.Server);
            m_edDomain.setText(m_Cam.m_DDNSCfg.Domain);
            m_edUser.setText(m_Cam.m_DDNSCfg.User);
            m_edPwd.setText(m_Cam.m_DDNSCfg.Pwd);
            m_edPort.setText(String.format("%d", m_Cam.m_DDNSCfg.Port));
        }
    }

    void ShowMsg(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty port saves 0, which means no DDNS config. Other ports must be 1 to 65535.
     */
    boolean SaveCurrentDDNSConfig()
    {
        if(m_Cam == null) return false;

        // Stays 0 for an empty field: "" saves 0 and "8080" saves 8080, while "0" and "70000" are
        // rejected.
        int prt = 0;
        try {
            String portText = m_edPort.getText().toString().trim();
            if(portText.length() > 0) {
                prt = Integer.parseInt(portText);
                if(prt < 1 || prt > 65535) {
                    ShowMsg(getString(R.string.str_port_error));
                    return false;
                }
            }
        } catch (Exception e) {
            ShowMsg(getString(R.string.str_port_error));
            return false;
        }

        // Server and domain are trimmed; user and password keep their spaces.
        m_Cam.m_DDNSCfg.Server = m_edSev.getText().toString().trim();
        m_Cam.m_DDNSCfg.Domain = m_edDomain.getText().toString().trim();
        // m_DDNSCfg is written before saveCurrDDNSConfig runs, and keeps the edited values
        // whatever the save reports.
        m_Cam.m_DDNSCfg.User = m_edUser.getText().toString();
        m_Cam.m_DDNSCfg.Pwd = m_edPwd.getText().toString();
        m_Cam.m_DDNSCfg.Port = prt;

        // The screen closes only on success; on failure the form stays open for another try.
        if(m_Cam.saveCurrDDNSConfig()) {
            ShowMsg(getString(R.string.str_oper_ok));
            finish();
            return true;
        }
        ShowMsg(getString(R.string.str_oper_failed));
        return false;
    }

    /**
     * Called on the library's thread. Replies for other cameras are ignored; the redraw is posted
     * to the UI thread.
     */
    public void onDevRecvDDNSConfigData(int hnd)
    {
        if(m_Cam != null && hnd == m_Cam.getCameraP2PHandle())
            m_MsgHandler.sendEmptyMessage(MSG_REFRESH_DATA);
    }

    /**
     * Only MSG_REFRESH_DATA is handled; other message codes are dropped.
     */
    private Handler m_MsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_REFRESH_DATA)
                UpdateDDNSConfigShow();
        }
    };
}
