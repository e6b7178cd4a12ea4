/*
 * Mutable holder tying one list row to a P2PCam; the camera is null until setmP2PCam is called.
 */
package com.cc.bean;

import com.zenvonia.p2pComm.P2PCam;

/**
 * A row of the Share Camera list: a camera this user may share.
 */
public class ShareCameraModel {

	private P2PCam mP2PCam;

	public P2PCam getmP2PCam() {
		return mP2PCam;
	}

	public void setmP2PCam(P2PCam cam) {
		mP2PCam = cam;
	}
}
