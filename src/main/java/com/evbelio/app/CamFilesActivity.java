/*
 * Shows a list of five media screens (alarms, snapshots, records, remote SD card files, downloads)
 * and opens the one tapped. Each list item carries one of the FUNID constants, and OnSelectFunItem
 * switches on that ID to start the matching activity. A static instance lets other code call
 * switchToAlarmView, which opens the alarm screen 200 ms later through m_MsgHandler.
 */
package com.evbelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cc.view.actiivity.BaseActivity1;

public class CamFilesActivity extends BaseActivity1 implements FunListOperIntf {

    /**
     * IDs stored on each list item by InitFunListItem and matched by OnSelectFunItem. Each must
     * stay unique.
     */
    public static final int FUNID_FILES_ALARM = 0x01;
    public static final int FUNID_FILES_SNAPSHOT = 0x02;
    public static final int FUNID_FILES_RECORD = 0x03;
    public static final int FUNID_FILES_REMOTE_SD = 0x04;
    public static final int FUNID_FILES_DOWNLOAD = 0x05;

    static CamFilesActivity m_inst = null;

    public static CamFilesActivity getInstance() {
        return m_inst;
    }

    ListView mListView;
    protected FunListItemAdapter m_FunApd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static instance is set before the layout is built and cleared in onDestroy, so it is
        // null whenever the screen is gone.
        m_inst = this;

        setContentView(R.layout.activity_cam_files);
        setActionBarTitle(getString(R.string.str_Media));
        setActionbarViewType(Actionbar_type.TYPE_DEFAULT);

        mListView = findViewById(R.id.lstFun);

        m_FunApd = new FunListItemAdapter(getApplicationContext());

        InitFunListItem();

        mListView.setAdapter(m_FunApd);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                FunListItem fun = (FunListItem) m_FunApd.getItem(pos);
                if (fun != null) {
                    OnSelectFunItem(fun);
                }
            }
        });
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        // A pending delayed alarm-view request is removed so it cannot start an activity after
        // this screen is destroyed.
        m_MsgHandler.removeMessages(MSG_SHOW_ALARMVIEW);
        super.onDestroy();
    }

    @Override
    public void OnNotifyDataChanged() {

    }

    static final int MSG_SHOW_ALARMVIEW = 0x01;

    /**
     * startActivity returns before the new screen is created, so GetInstance returns only an alarm
     * view that already exists, which is then asked to reload its records.
     */
    void ShowAlarmView() {
        Intent prm = new Intent(this, CamAlarmView.class);
        startActivity(prm);
        CamAlarmView vw = CamAlarmView.GetInstance();
        if (vw != null)
            vw.ShowCurrentRecords();
    }

    public void OnSelectFunItem(FunListItem fun) {
        // The snapshot and record screens get the same reload of an existing instance as the alarm
        // view. The SD card and download screens are only started.
        switch (fun.m_nID) {
            case FUNID_FILES_ALARM:
                ShowAlarmView();
                break;
            case FUNID_FILES_SNAPSHOT:
                Intent prm = new Intent(this, CamSnapshotView.class);
                startActivity(prm);
                CamSnapshotView vw = CamSnapshotView.GetInstance();
                if (vw != null)
                    vw.ShowCurrentSnapshot();
                break;
            case FUNID_FILES_RECORD:
                prm = new Intent(this, CamRecordView.class);
                startActivity(prm);
                CamRecordView vwRec = CamRecordView.GetInstance();
                if (vwRec != null)
                    vwRec.ShowCurrentRecords();
                break;
            case FUNID_FILES_REMOTE_SD:
                prm = new Intent(this, CamRecSDCardFilesView.class);
                startActivity(prm);
                break;
            case FUNID_FILES_DOWNLOAD:
                prm = new Intent(this, CamDownloadRecActivity.class);
                startActivity(prm);
                break;

        }
    }

    protected void InitFunListItem() {
        // Items appear in the order they are added. The ID, icon and label of each must agree with
        // its case in OnSelectFunItem.
        m_FunApd.AddFunItem(FUNID_FILES_ALARM, R.drawable.files_alarm, getString(R.string.str_files_alarm), null);
        m_FunApd.AddFunItem(FUNID_FILES_SNAPSHOT, R.drawable.files_snapshot, getString(R.string.str_files_snapshot), null);
        m_FunApd.AddFunItem(FUNID_FILES_RECORD, R.drawable.files_rec, getString(R.string.str_files_record), null);
        m_FunApd.AddFunItem(FUNID_FILES_REMOTE_SD, R.drawable.files_sdcard, getString(R.string.str_files_sdcard), null);
        m_FunApd.AddFunItem(FUNID_FILES_DOWNLOAD, R.drawable.files_download, getString(R.string.str_Download_Files), null);
        m_FunApd.notifyDataSetChanged();
    }

    /**
     * The alarm view opens 200 ms after this call, through the handler on the thread that created
     * the activity.
     */
    public void switchToAlarmView() {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_ALARMVIEW;
        m_MsgHandler.sendMessageDelayed(msg, 200);
    }

    private Handler m_MsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ALARMVIEW:
                    ShowAlarmView();
                    break;
            }
        }
    };

}
