/*
 * Single-character masked field that keeps the real text in textContent and displays one bullet
 * while that text is non-empty.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 密码框: 保存一位数字, 只显示圆点; 输入数字时通知监听
 */
public class PasswordTextView extends TextView {

	public interface OnTextChangedListener {
		void onTextChanged(String text);
	}

	private String textContent = "";
	private OnTextChangedListener listener;

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String text) {
		textContent = text;
		// Non-empty text of any length shows one bullet; null or empty text clears the display and
		// is not reported to the listener, which receives the real text.
		setText(TextUtils.isEmpty(text) ? "" : "\u25CF");
		if (listener != null && !TextUtils.isEmpty(text)) {
			listener.onTextChanged(text);
		}
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}
}
