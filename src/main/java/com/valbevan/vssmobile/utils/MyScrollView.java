/*
 * Horizontal scroll view whose getScrollOffset returns the inherited horizontal scroll position;
 * everything else comes from the base class.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 事件列表的一行: 左右滑动露出操作按钮
 */
public class MyScrollView extends HorizontalScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 向左滑出的距离 */
	public int getScrollOffset() {
		return getScrollX();
	}
}
