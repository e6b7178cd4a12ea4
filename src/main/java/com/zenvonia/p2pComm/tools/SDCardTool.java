/*
 * Builds the paths where camera media is kept under the app's external files directory, creating
 * each folder on demand so callers can write at once. Snapshot and recording names come from the
 * current time, download names from the camera's file name, and alarm image names from the
 * record's time, ID and index, which DBCamStore rebuilds to delete them. Files are written with
 * SaveByteArrayFile and opened in other apps through the content Uri from shareUri.
 */
package com.zenvonia.p2pComm.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files on the phone's external storage, one folder per camera UID: snapshot/, record/,
 * download/ and alarm/, plus the camera's last picture (logo.jpg).
 */
public class SDCardTool
{
	private File m_Root;

	public SDCardTool(Context ctx)
	{
		// Uses app-specific external storage; when there is no context or that storage is
		// unavailable, a fixed folder under the storage root is used instead.
		m_Root = ctx == null ? null : ctx.getExternalFilesDir(null);
		if( m_Root == null )
			m_Root = new File(Environment.getExternalStorageDirectory(), "EvbeLio");
	}

	public static boolean ChkSDCardOK()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean SDCardOK()
	{
		return ChkSDCardOK();
	}

	/**
	 * The camera's folder, or a sub folder of it, created when missing.
	 */
	String GetCameraPath(String uid, String sub)
	{
		File dir = new File(new File(m_Root, uid), sub);
		// The result of mkdirs is not checked; the path is returned even when the folder could not
		// be made.
		dir.mkdirs();
		return dir.getPath();
	}

	public void CheckAllCameraUsedPath(String uid)
	{
		GetCameraPath(uid, "snapshot");
		GetCameraPath(uid, "record");
		GetCameraPath(uid, "download");
		GetCameraPath(uid, "alarm");
	}

	public String GetCameraImageFilePath(String uid)
	{
		// An empty sub name resolves to the camera folder itself.
		return GetCameraPath(uid, "") + "/logo.jpg";
	}

	public String MakeCameraSnapshotTmvFile(String uid)
	{
		// Millisecond timestamp, so two snapshots get the same name only within the same
		// millisecond.
		return GetCameraPath(uid, "snapshot") + "/"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".jpg";
	}

	/**
	 * The name is the start time as "a hh mm ss MM-dd-yyyy", then '-' and the milliseconds: the
	 * lists show the part before the last '-' as the date.
	 */
	public String MakeCameraRecordTmvFile(String uid)
	{
		Date now = new Date();
		return GetCameraPath(uid, "record") + "/"
				+ new SimpleDateFormat("a hh mm ss MM-dd-yyyy", Locale.US).format(now)
				+ String.format(Locale.US, "-%03d.asf", now.getTime() % 1000);
	}

	/**
	 * The camera's SD-card file keeps its own name (the part after the last '/').
	 */
	public String MakeDownloadLocalFileName(String uid, String sdFile)
	{
		// A name without '/' gives index -1 + 1 = 0, so the whole name is kept.
		return GetCameraPath(uid, "download") + "/" + sdFile.substring(sdFile.lastIndexOf('/') + 1);
	}

	public String MakeCameraAlarmImgFile(String uid, int almID, String almTime, int imgIdx)
	{
		// ClearDBRecordMaxRec rebuilds this name to delete the image, so its parts must equal
		// those of the stored record.
		return GetCameraPath(uid, "alarm") + "/" + almTime + "_" + almID + "_" + imgIdx + ".jpg";
	}

	public boolean FileExists(String fl)
	{
		return fl != null && new File(fl).isFile();
	}

	/**
	 * Writes the first len bytes; bReplace false appends to an existing file. On success the
	 * file path is added to msg (when given), which the callers show.
	 */
	public boolean SaveByteArrayFile(String fl, byte[] data, int len, StringBuffer msg, boolean bReplace)
	{
		// Nothing is written while external storage is not mounted.
		if( !ChkSDCardOK() || data == null ) return false;
		FileOutputStream out = null;
		try {
			new File(fl).getParentFile().mkdirs();
			// Appends when bReplace is false; len must not exceed data.length.
			out = new FileOutputStream(fl, !bReplace);
			out.write(data, 0, len);
			if( msg != null ) msg.append("\n").append(fl);
			return true;
		} catch (Exception e) {
			Log.e("SDCardTool", "SaveByteArrayFile " + fl, e);
			return false;
		} finally {
			// Errors on close are ignored; the result reflects only the write.
			try { if( out != null ) out.close(); } catch (Exception e) { }
		}
	}

	/**
	 * The content Uri through which other apps read one of the app's media files (its FileProvider).
	 */
	public static Uri shareUri(Context ctx, File fl)
	{
		// The authority is the package name plus ".fileprovider", which must match the provider
		// declared for the app.
		return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", fl);
	}

	/**
	 * Opens the file in whatever app views its type, which reads it through shareUri.
	 */
	public static void openFile(Context ctx, File fl)
	{
		String nm = fl.getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				nm.substring(nm.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		Intent itn = new Intent(Intent.ACTION_VIEW);
		itn.setDataAndType(shareUri(ctx, fl), mime != null ? mime : "*/*");
		// NEW_TASK lets a context that is not an Activity start the viewer; the read grant lets
		// the viewer open the content Uri.
		itn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			ctx.startActivity(itn);
		} catch (Exception e) {
			// When no app handles the file, the error is only logged.
			Log.e("SDCardTool", "openFile " + fl, e);
		}
	}
}
