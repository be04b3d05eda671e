package com.lantemex.server.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lantemex.server.R;

/**
 * Shows why the app cannot go on; its only button closes the screen that opened it.
 */
public class ExitDialog {
	public ExitDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}
}
