/*
 * Restyles an AlertDialog's built-in title and message views: both are centred and given the
 * dialog text colour, and the title is also made bold.
 */
package com.cc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.evbelio.app.R;

public class CustomAlertDialog {

	public static void customAlertDialog(Context context, AlertDialog alertDialog) {
		try {
			// Separate try blocks: if the title view is missing, the null view throws, the
			// exception is swallowed, and the message is still styled.
			int textViewId = context.getResources().getIdentifier("alertTitle", "id", "android");
			TextView tv = (TextView) alertDialog.findViewById(textViewId);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(context.getResources().getColor(R.color.dialog_text_color));
		} catch (Exception ex) {
		}
		
		try {			
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.dialog_text_color));
		} catch (Exception ex) {
		}
	}
}
