/*
 * Edits a camera's name, UID, user and password on a BeanCam passed in the launching intent, then
 * saves it through the P2PCamMng singleton. onCreate reads the bean, InitActivityControl copies
 * its values into the edit boxes, and the OK button runs checkAndCompCamInfor before the manager
 * update, a camera-list broadcast and closing. The UID box can also be filled from the barcode
 * scanner or the device search screen, and both return a "bar_code" extra to onActivityResult.
 */
package com.evbelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cc.common.Common;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamDetailActivity extends BaseActivity1 {

    private EditText m_edName, m_edUID, m_edUser, m_edPwd;
    private ImageButton m_btnOK, m_btnCancel;

    private BeanCam m_cam;

    /**
     * Request codes for the two screens that can supply a UID; onActivityResult treats both the
     * same way.
     */
    private static final int REQU_CALL_SCANBAR = 0x01;
    private static final int REQU_CALL_SEH = 0x02;
    boolean isFromRegistration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cam_detail);

        // The "cam" extra is required, because InitActivityControl and the OK path read m_cam
        // without a null check.
        m_cam = (BeanCam) getIntent().getSerializableExtra("cam");
        String uid = (String) getIntent().getSerializableExtra("bar_code");
        isFromRegistration = getIntent().getBooleanExtra("registration", false);
        // A code passed in at launch replaces the bean's UID before InitActivityControl copies the
        // bean into the edit boxes, so the UID box shows that code.
        if (uid != null) {
            m_cam.setUID(uid);
        }

        InitActivityControl();
        setActionBarTitle("Add Camera");
        setActionbarViewType(Actionbar_type.TYPE_ADD_CAMERA);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    void InitActivityControl() {
        m_btnOK = findViewById(R.id.btnOK);
        m_btnCancel = findViewById(R.id.btnCancel);
        m_btnOK.setOnClickListener(this);

        // The view IDs do not follow the field names: the name box is selSSID and the UID box is
        // edPwd.
        m_edName = findViewById(R.id.selSSID);
        m_edUID = findViewById(R.id.edPwd);
        m_edUser = findViewById(R.id.edUserName);
        m_edPwd = findViewById(R.id.edCamPwd);

        m_edName.setText(m_cam.getName());
        m_edUID.setText(m_cam.getUID());
        m_edUser.setText(m_cam.getUser());
        m_edPwd.setText(m_cam.getPwd());
        findViewById(R.id.btnScanQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartScanBarcode();
            }
        });

        findViewById(R.id.btnWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartSearchDev();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == m_btnOK) {
            // Validation also copies the trimmed inputs into m_cam, so the manager receives the
            // edited values. On failure nothing is saved and the screen stays open.
            if (checkAndCompCamInfor()) {
                P2PCamMng pmng = P2PCamMng.GetInstance();
                pmng.UpdateCurrCamInfor(m_cam);

                // Tells receivers of Common.ACTION_UPDATE_CAM that the camera list changed.
                Intent in = new Intent(Common.ACTION_UPDATE_CAM);
                in.putExtra(Common.ACTION, Common.ACTION_CAMERALISTCHANGED);
                sendBroadcast(in);
                // Closes the add-camera selection screen if one is open, so finishing here does
                // not return to it.
                if (CamAddSelectAvtivity.GetInstance() != null) {
                    CamAddSelectAvtivity.GetInstance().finish();
                }
                this.finish();
            }
        } else if (v == btnBarecode) {
            StartScanBarcode();
        } else if (v == btnSearch) {
            StartSearchDev();
        }
    }

    protected void StartHelp(String hlp) {
        Intent prm = new Intent(this, HelpActivity.class);
        prm.putExtra("help", hlp);
        startActivity(prm);
    }

    private boolean checkAndCompCamInfor() {
        boolean ret = false;

        // Checks run in the order name, UID, user, and only the first empty one gets a toast. The
        // password may be empty.
        if (m_edName.getText().toString().trim().length() < 1) {
            Toast.makeText(this, R.string.stralm_InputCamName,
                    Toast.LENGTH_SHORT).show();
        } else if (m_edUID.getText().toString().trim().length() < 1) {
            Toast.makeText(this, R.string.stralm_InputCamUID,
                    Toast.LENGTH_SHORT).show();
        } else if (m_edUser.getText().toString().trim().length() < 1) {
            Toast.makeText(this, R.string.stralm_InputUserName,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The manager is asked whether the trimmed UID is already in use, given this camera's
            // ID. A match stops the save.
            if (P2PCamMng.GetInstance().HaveCameraThisUID(m_edUID.getText().toString().trim(), m_cam.getID())) {
                Toast.makeText(this, R.string.stralm_uid_exists,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The bean changes only after every check has passed, so a rejected attempt leaves
                // m_cam as it was.
                m_cam.setName(m_edName.getText().toString().trim());
                m_cam.setUID(m_edUID.getText().toString().trim());
                m_cam.setUser(m_edUser.getText().toString().trim());
                m_cam.setPwd(m_edPwd.getText().toString().trim());

                ret = true;
            }
        }

        return ret;
    }

    void StartScanBarcode() {
        Intent prm = new Intent(this, CaptureActivity.class);
        startActivityForResult(prm, REQU_CALL_SCANBAR);
    }

    void StartSearchDev() {
        Intent prm = new Intent(this, CamSehActivity.class);
        prm.putExtra("start_from", CamDetailActivity.class.getName());
        startActivityForResult(prm, REQU_CALL_SEH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from either screen counts. A cancel or a missing "bar_code"
        // extra leaves the UID box unchanged.
        if ((requestCode == REQU_CALL_SCANBAR || requestCode == REQU_CALL_SEH)
                && resultCode == RESULT_OK) {
            String brc = (String) data.getSerializableExtra("bar_code");
            if (brc != null) {
                m_edUID.setText(brc);
            }
        }
    }

}
