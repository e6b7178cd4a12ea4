/*
 * Shows a camera-picking list dialog and a manager-password prompt, and reports each outcome
 * through OnP2PCamlistSelectedIf. ShowCameraSelectDlg reloads a reused CamSelAdapter from
 * P2PCamMng and shows it as a list, or shows a plain alert when the list is empty. Picking a row,
 * pressing Cancel or backing out all clear m_bShowCamList, so UpdateCamListCameraStatus refreshes
 * rows only while the list is up. ValidCurrentMngPwdAndCfg prompts only when the camera has an
 * unchecked manager password and otherwise reports success at once. Both dialogs share the
 * m_CamSelCbk field, so each new call replaces the receiver of any dialog still open.
 */
package com.evbelio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.cc.util.CustomAlertDialog;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;

public class CamListHelper {
    /**
     * Selected receives a camera ID and name, with ID 0 when the chosen row holds no camera.
     * Canceled ends the list without a choice. PwdOK and PwdError report the password check.
     */
    public interface OnP2PCamlistSelectedIf {
        void OnP2PCamlistSelected(int nCamID, String strCamName);
        void OnP2PCamlistCanceled();
        void OnP2PDevMngPwdOK();
        void OnP2PDevMngPwdError();
    }

    /**
     * Listeners read this field when they are clicked, not when the dialog is built, so a later
     * call that stores another callback redirects an earlier open dialog's result.
     */
    OnP2PCamlistSelectedIf m_CamSelCbk = null;

    /**
     * Parallel arrays: the name at index i belongs to the ID at the same index.
     */
    String[] m_strItems = null;
    int[] m_nIndexs = null;
    CamSelAdapter m_CamSelApd = null;

    /**
     * True from the moment the list is shown until a row is picked or the list is cancelled.
     */
    boolean m_bShowCamList = false;
    Activity m_Context = null;

    /**
     * Fills the parallel arrays from every camera. A leading entry is added only when strNullSel
     * is longer than one character. Example: with 3 cameras and "All", nCount is 4, row 0 is "All"
     * with ID 0, and rows 1 to 3 come from camera indexes 0 to 2. A missing camera gives "" and ID
     * 0.
     */
    void BulidCamearList(String strNullSel) {
        P2PCamMng camlst = P2PCamMng.GetInstance();
        int nCount = camlst.GetCameraCount();
        int nLstSt = 0;
        if( strNullSel.length() > 1 )
            nLstSt = 1;
        nCount += nLstSt;

        m_strItems = new String[nCount];
        m_nIndexs = new int[nCount];
        for(int i=0; i < nCount; i++) {
            if( nLstSt > 0 && i == 0 ) {
                m_strItems[i] = strNullSel;
                m_nIndexs[i] = 0;
            } else {
                // Subtracting nLstSt steps back past the leading entry, so camera index 0 lands in
                // row 1.
                P2PCam cm = camlst.GetP2PCamByIndex(i-nLstSt);
                if( cm != null ) {
                    m_strItems[i] = cm.getCameraName();
                    m_nIndexs[i] = cm.getCameraID();
                } else {
                    m_strItems[i] = "";
                    m_nIndexs[i] = 0;
                }
            }
        }
    }

    /**
     * Works the same way over online cameras only, but writes the leading entry before the loop,
     * so the loop starts at row 1 when that entry exists.
     */
    void BulidCamearList_Online(String strNullSel) {
        P2PCamMng camlst = P2PCamMng.GetInstance();
        int nCount = camlst.GetCameraCount_Online();
        int nLstSt = 0;
        int nItem = 0;
        if( strNullSel.length() > 1 )
            nLstSt = 1;
        nCount += nLstSt;

        m_strItems = new String[nCount];
        m_nIndexs = new int[nCount];
        if( nLstSt > 0 ) {
            m_strItems[nItem] = strNullSel;
            m_nIndexs[nItem] = 0;
            nItem++;
        }

        for(; nItem < nCount; nItem++) {
            P2PCam cm = camlst.GetP2PCamByOnlineIndex(nItem-nLstSt);
            if( cm != null ) {
                m_strItems[nItem] = cm.getCameraName();
                m_nIndexs[nItem] = cm.getCameraID();
            } else {
                m_strItems[nItem] = "";
                m_nIndexs[nItem] = 0;
            }
        }
    }

    /**
     * Redraws the visible rows, for example after a camera's online status changes. Nothing
     * happens when the list is not showing.
     */
    public void UpdateCamListCameraStatus() {
        if( m_CamSelApd != null && m_bShowCamList ) {
            m_CamSelApd.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is created on the first call with that call's activity and is reused later. Its
     * contents are reloaded on every call.
     */
    public void ShowCameraSelectDlg(String strSelMsg, String strNullSel, Activity oContext, OnP2PCamlistSelectedIf cbk, boolean bOnlineOnly) {
        m_CamSelCbk = cbk;
        m_Context = oContext;
        if( m_CamSelApd == null )
            m_CamSelApd = new CamSelAdapter(oContext);
        m_CamSelApd.ReloadCameraList(bOnlineOnly, strNullSel.length()>0);
        // An empty list gets a message with an OK button only. No callback is made and
        // m_bShowCamList is left as it was.
        if(m_CamSelApd.getCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(oContext);
            builder.setMessage(oContext.getString(R.string.stralm_nocamera_online));
            builder.setTitle(oContext.getString(R.string.app_name));
            builder.setPositiveButton(oContext.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            CustomAlertDialog.customAlertDialog(oContext, dialog);
        } else {
            AlertDialog.Builder mnubld = new AlertDialog.Builder(oContext);
            mnubld.setTitle(strSelMsg);
            mnubld.setAdapter(m_CamSelApd, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int idx) {
                    if (m_CamSelCbk != null) {
                        // The flag is cleared before the callback, so a callback that reopens the
                        // list leaves it set again.
                        m_bShowCamList = false;
                        P2PCam cm = (P2PCam)m_CamSelApd.getItem(idx);
                        // A null item is the leading entry. It is reported as ID 0 with the
                        // all-cameras label.
                        if (cm == null)
                            m_CamSelCbk.OnP2PCamlistSelected(0, m_Context.getString(R.string.str_AllCam));
                        else
                            m_CamSelCbk.OnP2PCamlistSelected(cm.getCameraID(), cm.getCameraName());
                    }
                }
            });

            mnubld.setNegativeButton(oContext.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    m_bShowCamList = false;
                    m_CamSelCbk.OnP2PCamlistCanceled();
                }
            });
            // Back or a tap outside the list cancels it as the Cancel button does.
            mnubld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    m_bShowCamList = false;
                    m_CamSelCbk.OnP2PCamlistCanceled();
                }
            });
            // The flag is set before show() so status refreshes work as soon as the list is
            // visible.
            m_bShowCamList = true;
            AlertDialog dialog = mnubld.show();
            CustomAlertDialog.customAlertDialog(oContext, dialog);
        }
    }

    P2PCam m_cam;
    EditText m_edPwd;
    /**
     * The prompt appears only when cam has a manager password that has not yet passed the check.
     * Otherwise cbk.OnP2PDevMngPwdOK runs at once, inside this call. cam must not be null.
     */
    public void ValidCurrentMngPwdAndCfg(Activity oContext, P2PCam cam, OnP2PCamlistSelectedIf cbk ) {
        if(cam.haveManagePwd() && !cam.pwdManageCheckOK()) {
            // m_cam and m_edPwd are kept in fields because the OK listener reads them at click
            // time. Another prompting call replaces them.
            m_cam = cam;
            m_CamSelCbk = cbk;
            AlertDialog.Builder mnubld = new AlertDialog.Builder(oContext);
            mnubld.setTitle(oContext.getResources().getString(R.string.str_fill_admin_pwd));
            m_edPwd = new EditText(oContext);
            m_edPwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mnubld.setView(m_edPwd);

            mnubld.setNegativeButton(oContext.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    m_CamSelCbk.OnP2PDevMngPwdError();
                }
            });
            // Back or a tap outside the dialog is reported as Cancel is.
            mnubld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    m_CamSelCbk.OnP2PDevMngPwdError();
                }
            });

            mnubld.setPositiveButton(oContext.getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A wrong password reports PwdError and the dialog closes. A retry needs
                    // another call.
                    if(m_cam.validManagePwd(m_edPwd.getText().toString())) {
                        m_CamSelCbk.OnP2PDevMngPwdOK();
                    } else
                    m_CamSelCbk.OnP2PDevMngPwdError();
                }
            });

            AlertDialog dialog = mnubld.show();
            CustomAlertDialog.customAlertDialog(oContext, dialog);
        } else
            cbk.OnP2PDevMngPwdOK();
    }

}
