/*
 * Shows a modal alert titled Error with a single OK button that just dismisses it, then applies
 * the shared dialog styling.
 */
package com.cc.view.actiivity;

import android.app.AlertDialog;
import android.content.Context;

import com.cc.util.CustomAlertDialog;

/**
 * The alert that a form shows when a field is missing.
 */
public class MessageAlertDialog {

	public static void showErrorAlert(String message, Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Error").setMessage(message)
				.setPositiveButton("OK", null).show();
		CustomAlertDialog.customAlertDialog(context, dialog);
	}
}
