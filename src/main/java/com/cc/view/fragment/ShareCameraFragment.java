/*
 * Shows the cameras the user may manage in a pull-to-refresh list and opens a configuration screen
 * for the tapped one. The view is inflated and set up only once per fragment instance, then
 * returned again on later onCreateView calls. addCamera rebuilds the list from P2PCamMng each
 * time, keeping only cameras whose P2P version is at least 2 and whose auth is admin, and installs
 * a new adapter. Subclasses change the hint through setBottomText and the target screen through
 * onItemClick; both read the protected fields filled here.
 */
package com.cc.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.adapter.ShareCameraAdapter;
import com.cc.bean.ShareCameraModel;
import com.evbelio.app.CamCfgUserGrpActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;

import java.util.ArrayList;
import java.util.List;

public class ShareCameraFragment extends Fragment implements AdapterView.OnItemClickListener{
    protected View mConvertView;
    protected TextView textViewBottom;
    protected ListView mListView;

    protected List<ShareCameraModel> mListSahreCamera;
    protected ShareCameraAdapter mShareCameraAdapter;

    protected ProgressDialog mProgressDialog;
    protected List<P2PCam> m_lstCam;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Set by the swipe listener so addCamera knows to stop the refresh spinner when it finishes.
     */
    protected boolean isPullToRefresh = false;

    private void showDialog() {

        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(getActivity());

        }

        mProgressDialog.setMessage("Please wait...");

        mProgressDialog.show();
    }

    private void hideDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();

        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reusing the cached view keeps listeners and list from being set up twice when the view
        // is recreated.
        if(mConvertView == null) {
            mConvertView = inflater.inflate(R.layout.fragment_share_camera, container,
                    false);
            initlization();
        }

        return mConvertView;
    }
    private void initlization(){

        textViewBottom = (TextView) mConvertView.findViewById(R.id.textViewBottom);
        mListView = (ListView) mConvertView.findViewById(R.id.listViewShareCamera);
        mListView.setOnItemClickListener(this);
        swipeContainer = (SwipeRefreshLayout) mConvertView.findViewById(R.id.swipeContainer);


        // Setup refresh listener which reloads the camera list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                isPullToRefresh = true;
                addCamera();

            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Called through the instance, so an overriding subclass sets its own hint during
        // initialisation.
        setBottomText();
        addCamera();
    }
    public void setBottomText(){
        textViewBottom.setText(getString(R.string.select_camera_to_share));
    }
    public void addCamera(){
        P2PCamMng pmng = P2PCamMng.GetInstance();
        m_lstCam = pmng.m_lstCam;
        mListSahreCamera = new ArrayList<>();
        for (int i = 0; i < m_lstCam.size(); i++) {
            ShareCameraModel shareCameraModel = new ShareCameraModel();
            shareCameraModel.setmP2PCam(m_lstCam.get(i));
            // Both conditions must hold: a version-2 camera without admin auth, or an admin camera
            // below version 2, is left out.
            if (shareCameraModel.getmP2PCam().getDeviceP2PVersion() >= 2){
                if(shareCameraModel.getmP2PCam().isCameraAuthAdmin()) {
                    mListSahreCamera.add(shareCameraModel);
                }
            }
        }
        // A new adapter is built on every refresh rather than updating the old one.
        mShareCameraAdapter = new ShareCameraAdapter(getActivity(), mListSahreCamera);
        mListView.setAdapter(mShareCameraAdapter);
        if(isPullToRefresh){
            swipeContainer.setRefreshing(false);
            isPullToRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is used directly as an index into mListSahreCamera, the list the adapter was
        // given, and the camera info goes under the "cam" extra.
        Intent prm = new Intent(getActivity(),
                CamCfgUserGrpActivity.class);
        prm.putExtra("cam",
                mListSahreCamera.get(position).getmP2PCam()
                        .getCamInfor());
        getActivity().startActivity(prm);
    }

}
