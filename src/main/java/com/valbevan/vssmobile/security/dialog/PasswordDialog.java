/*
 * Non-cancelable password dialog with an OK button and a "forgot" link. On each OK click it reads
 * the account stored under 1 in LocalDatabase and compares the typed text with its first element.
 * A match calls the success listener. Otherwise the field is cleared and shows an error. The
 * dialog never dismisses itself on success; the host closes it through finish, and can refocus or
 * clear the field through resume and pause.
 */
package com.valbevan.vssmobile.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.db.LocalDatabase;

/**
 * 输入云账号密码的弹窗, 与保存的账号密码一致时通知成功
 */
public class PasswordDialog extends Dialog {

	public interface OnSuccessListener {
		void onSuccess();
	}

	public interface OnForgotListener {
		void onForgot();
	}

	private EditText passwordView;
	private OnSuccessListener successListener;
	private OnForgotListener forgotListener;

	public PasswordDialog(Context context) {
		super(context);
		setTitle(R.string.password_dialog_title);
		setContentView(R.layout.dialog_password);
		// Back and outside touches cannot close the dialog, so only dismiss removes it.
		setCancelable(false);
		passwordView = (EditText) findViewById(R.id.et_password_dialog);
		findViewById(R.id.btn_ok_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read on every click, so a stored password that changes takes effect on the next
				// try; a missing account always fails.
				String[] account = LocalDatabase.getInstance(getContext()).queryAccount(1);
				if (account != null && passwordView.getText().toString().equals(account[0])) {
					// With no listener set, a correct password has no visible effect.
					if (successListener != null) successListener.onSuccess();
				} else {
					passwordView.setText("");
					passwordView.setError(getContext().getString(R.string.password_dialog_wrong));
				}
			}
		});
		findViewById(R.id.tv_forgot_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (forgotListener != null) forgotListener.onForgot();
			}
		});
	}

	public void setForgotEnabled(boolean enabled) {
		// GONE also frees the link's space in the layout.
		findViewById(R.id.tv_forgot_dialog).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setOnSuccessListener(OnSuccessListener listener) {
		successListener = listener;
	}

	public void setOnForgotListener(OnForgotListener listener) {
		forgotListener = listener;
	}

	/** 界面回到前台: 密码框重新获得焦点 */
	public void resume() {
		passwordView.requestFocus();
	}

	/** 界面进入后台: 清除已输入的密码 */
	public void pause() {
		passwordView.setText("");
	}

	/** 界面关闭: 关闭弹窗 */
	public void finish() {
		dismiss();
	}
}
