/*
 * Frame size and length of a recorded file opened for playback, all zero in a new instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataRecPlayMediaInfor
{
	public int FrmW;		//视频宽
	public int FrmH;		//视频高
	public int VideoTag;	//文件时长, 与播放帧 tmv 同单位
	
	public P2PDataRecPlayMediaInfor()
	{
		FrmW = 0;
		FrmH = 0;
		VideoTag = 0;
	}
}
