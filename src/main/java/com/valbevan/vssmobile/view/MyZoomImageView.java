/*
 * Starts with zoom on. While zoom is off, onTouch returns false before ZoomImageView's handler
 * runs.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valbevan.vssmobile.utils.ZoomImageView;

/**
 * 可关闭缩放的 ZoomImageView: 关闭时不处理触摸, 交给父控件
 */
public class MyZoomImageView extends ZoomImageView {

	private boolean zoom = true;

	public MyZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoom(boolean zoom) {
		this.zoom = zoom;
	}

	public boolean getZoom() {
		return zoom;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return zoom && super.onTouch(view, event);
	}
}
