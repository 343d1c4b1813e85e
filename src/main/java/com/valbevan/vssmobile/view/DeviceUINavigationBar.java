/*
 * Horizontal bar built in code: the back button, then an empty view of weight 1 that takes the
 * remaining width, then the save button, which is pushed to the right edge. Callers get both
 * buttons through the getters to attach listeners or to show the right one.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valbevan.vssmobile.R;

/**
 * 标题栏: 左边返回按钮, 右边保存按钮(默认隐藏, 需要的界面显示它)
 */
public class DeviceUINavigationBar extends LinearLayout {

	private Button btn_left;
	private Button btn_right;

	public DeviceUINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		btn_left = new Button(context);
		btn_left.setText(R.string.nav_back);
		addView(btn_left);
		View space = new View(context);
		addView(space, new LayoutParams(0, 0, 1));
		btn_right = new Button(context);
		btn_right.setText(R.string.nav_save);
		btn_right.setVisibility(View.GONE);
		addView(btn_right);
	}

	public View getBtn_left() {
		return btn_left;
	}

	public View getBtn_right() {
		return btn_right;
	}
}
