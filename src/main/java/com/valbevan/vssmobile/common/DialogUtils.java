/*
 * Small dialog helpers: a message box with one OK button that is shown at once, and a progress
 * dialog that is returned unshown.
 */
package com.valbevan.vssmobile.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	/**
	 * 只有确定按钮的提示框
	 */
	public static void showAlert(Context context, int stringRes) {
		new AlertDialog.Builder(context).setMessage(stringRes).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * 不可取消的等待框, 由调用者show和dismiss
	 */
	public static Dialog createProgressDialog(Context context, int stringRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(stringRes));
		// Back cannot dismiss it, so the caller must call dismiss when the work ends.
		dialog.setCancelable(false);
		return dialog;
	}
}
