/*
 * Reuses the filtered camera list of ShareCameraFragment but shows an alert hint and opens
 * CamCfgAlarmActivity for the tapped camera, passing its info under the "cam" extra.
 */
package com.cc.view.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evbelio.app.CamCfgAlarmActivity;
import com.evbelio.app.R;

public class SetAlertsFragment extends ShareCameraFragment implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        Intent prm = new Intent(getActivity(),
                CamCfgAlarmActivity.class);
        // position indexes mListSahreCamera, the filtered list handed to the adapter.
        prm.putExtra("cam",
                mListSahreCamera.get(position).getmP2PCam()
                        .getCamInfor());
        getActivity().startActivity(prm);
    }

    @Override
    public void setBottomText() {
        textViewBottom.setText(getString(R.string.select_camera_to_set_alert));
    }
}
