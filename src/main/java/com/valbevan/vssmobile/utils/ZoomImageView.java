/*
 * Shows an image that can be pinch-zoomed, zoomed in steps by double tap and panned by dragging,
 * all through one Matrix applied in MATRIX scale type. The first global layout fits and centers
 * the drawable and stores that scale as initScale, which is the lower zoom bound; 4 is the upper
 * bound. onTouch feeds each event to the tap detector, then the scale detector, then its own drag
 * handling, and every matrix change is followed by centerAndClamp or clampToBounds so that the
 * image edges stay within the view.
 */
package com.valbevan.vssmobile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
		View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final String TAG = "ZoomImageView";
	private GestureDetector gestureDetector;
	private ClickListener clickListener;
	private boolean animating;
	/**
	 * Fit scale set in onGlobalLayout; pinch zoom never goes below it, and a double tap at scale 4
	 * or more returns to it.
	 */
	private float initScale = 1.0f;
	private boolean firstLayout = true;
	private final float[] matrixValues = new float[9];
	private ScaleGestureDetector scaleDetector = null;
	private final Matrix imageMatrix = new Matrix();
	/**
	 * Reset on each drag move and read by clampToBounds, so an axis where the image is smaller
	 * than the view is never pinned to an edge.
	 */
	private boolean canScrollVertical = true;
	private boolean canScrollHorizontal = true;

	private int touchSlop;
	private float lastFocusX;
	private float lastFocusY;
	private boolean isDragging;
	/**
	 * Pointer count of the previous event; a change resets the drag baseline so that the averaged
	 * focus jumping to a new midpoint does not move the image.
	 */
	private int pointerCount;

	private float tapX;
	private float tapY;

	public interface ClickListener {
		void onImageClick();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickListener = null;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// setImageMatrix only takes visible effect in MATRIX scale type.
		super.setScaleType(ImageView.ScaleType.MATRIX);
		this.gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (clickListener != null) {
							clickListener.onImageClick();
						}
						return false;
					}

					// Zooms in steps: below 2 goes to 2, from 2 up to 4 goes to 4, and 4 or more
					// returns to initScale. While animating is true, further double taps are
					// consumed without effect. Returning true makes onTouch return before its
					// scale and drag handling.
					public boolean onDoubleTap(MotionEvent e) {
						if (animating)
							return true;

						float x = e.getX();
						float y = e.getY();

						tapX = x;
						tapY = y;

						Log.e("DoubleTap", getScale() + " , " + initScale);

						if (getScale() < 2) {
							postDelayed(new ScaleAnimation(2, x, y), 16);
							animating = true;
						} else if (getScale() >= 2 && getScale() < 4) {
							postDelayed(new ScaleAnimation(4, x, y), 16);
							animating = true;
						} else {
							postDelayed(new ScaleAnimation(initScale, x, y),
									16);
							animating = true;
						}

						return true;
					}
				});
		this.scaleDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);
	}

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@SuppressLint("NewApi")
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();
		if (getDrawable() == null)
			return true;

		if ((scale < 4 && scaleFactor > 1) || (scale > initScale && scaleFactor < 1)) {
			if (scaleFactor * scale < initScale)
				scaleFactor = initScale / scale;
			if (scaleFactor * scale > 4)
				scaleFactor = 4 / scale;

			imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
					detector.getFocusY());
			centerAndClamp();
			setImageMatrix(imageMatrix);
		}

		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	// 使bitmap居中，同时限制边界
	private void centerAndClamp() {
		RectF rect = getMatrixRectF();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (rect.width() >= viewWidth) {
			if (rect.left > 0) {
				deltaX = -rect.left;
			}

			if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		if (rect.height() >= viewHeight) {
			if (rect.top > 0) {
				deltaY = -rect.top;
			}

			if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (rect.width() < viewWidth) {
			deltaX = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
		}

		if (rect.height() < viewHeight) {
			deltaY = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
		}

		Log.e(TAG, "deltaX = " + deltaX + " , deltaY = " + deltaY);
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Maps the drawable's intrinsic bounds through the current matrix; with no drawable it returns
	 * an empty rect.
	 */
	private RectF getMatrixRectF() {
		Matrix matrix = imageMatrix;
		RectF rectF = new RectF();
		Drawable d = getDrawable();
		if (null != d) {
			rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rectF);
		}
		return rectF;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		this.scaleDetector.onTouchEvent(event);

		float focusX = 0, focusY = 0;
		// Averaging every pointer gives one focus point, so a two-finger drag pans by its
		// midpoint.
		int count = event.getPointerCount();
		for (int i = 0; i < count; ++i) {
			focusX += event.getX(i);
			focusY += event.getY(i);
		}

		focusX /= count;
		focusY /= count;

		if (count != pointerCount) {
			isDragging = false;
			lastFocusX = focusX;
			lastFocusY = focusY;
		}

		pointerCount = count;

		RectF rectF = getMatrixRectF();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// 如果宽度或高度超过了控件本身宽高，让控件parent先别拦截touch事件
			if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
				getParent().requestDisallowInterceptTouchEvent(true);

			}

			Log.e(TAG, "ACTION_MOVE");
			float dx = focusX - lastFocusX;
			float dy = focusY - lastFocusY;

			if (!isDragging) {
				// Once the move passes the touch slop, dragging stays on until the pointer count
				// changes.
				isDragging = isDragBeyondSlop(dx, dy);
			}
			if (isDragging) {
				if (getDrawable() != null) {
					float translateDy = 0;

					canScrollVertical = true;
					canScrollHorizontal = true;

					// On an axis where the image is smaller than the view, movement is dropped, so
					// that axis stays where centerAndClamp put it.
					if (rectF.width() < getWidth()) {
						dx = 0;
						canScrollHorizontal = false;
					}

					if (rectF.height() < getHeight()) {
						canScrollVertical = false;
					} else {
						translateDy = dy;
					}

					imageMatrix.postTranslate(dx, translateDy);
					clampToBounds();
					setImageMatrix(imageMatrix);
				}
			}
			lastFocusX = focusX;
			lastFocusY = focusY;
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Zeroing the count makes the next gesture count as a pointer change, which sets a
			// fresh focus baseline.
			pointerCount = 0;
			Log.e(TAG, "ACTION_UP");

			break;

		case MotionEvent.ACTION_DOWN:
			if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// With two or more fingers the parent is always kept from intercepting, so a pinch keeps
		// reaching the scale detector.
		if (event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		return true;
	}

	/**
	 * 获取当前matrix缩放比例
	 */
	public final float getScale() {
		// Reads only the x scale entry; it equals the overall zoom because every postScale here
		// uses the same x and y factor and nothing rotates the matrix.
		imageMatrix.getValues(this.matrixValues);
		return this.matrixValues[0];
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/**
	 * Each 16 ms frame multiplies the scale by 1.07 or 0.93 around the tap point until it reaches
	 * or passes the target, then one final correction lands exactly on it. From 1.0 to 2 that
	 * takes 11 steps (1.07^11 ≈ 2.105), then a factor of 2/2.105 ≈ 0.950.
	 */
	public class ScaleAnimation implements Runnable {
		private float targetScale;
		private float scaleStep;

		private float x;
		private float y;

		private ScaleAnimation(float scale, float tranx, float trany) {
			this.targetScale = scale;
			this.x = tranx;
			this.y = trany;
			float curScale = getScale();

			if (curScale < targetScale) {
				scaleStep = 1.07f;
			} else {
				scaleStep = 0.93f;
			}
		}

		@Override
		public void run() {
			imageMatrix.postScale(scaleStep, scaleStep, x, y);

			centerAndClamp();

			setImageMatrix(imageMatrix);
			float curScale = getScale();
			if ((scaleStep > 1.0f && curScale < targetScale)
					|| (scaleStep < 1.0f && targetScale < curScale)) {
				postDelayed(this, 16);
			} else {
				float deltaScale = targetScale / curScale;
				imageMatrix.postScale(deltaScale, deltaScale, x, y);
				centerAndClamp();
				setImageMatrix(imageMatrix);

				// Cleared only after the final correction, which lets the next double tap start.
				animating = false;
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		if (firstLayout) {
			final Drawable d = getDrawable();
			if (null == d)
				return;

			Log.e(TAG,
					d.getIntrinsicWidth() + " , " + d.getIntrinsicHeight()
							+ "");
			int width = getWidth();
			int height = getHeight();
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();

			float scale = 1.0f;
			// 对宽度超出的图片，适应宽度
			// 对高度超出的图片，适应高度
			if (dw > width && dh <= height) {
				scale = width * 1.0f / dw;
			}

			if (dh > height && dw <= width) {
				scale = height * 1.0f / dh;
			}
			// 如果宽，高都大于控件宽高，选比例小的
			if (dw > width && dh > height) {
				scale = Math
						.min(width * 1.0f / dw, height * 1.0f / dh);
			}
			initScale = scale;
			Log.e(TAG, "initScale = " + initScale);

			// 图片移动至屏幕中心
			imageMatrix.postTranslate((width - dw) / 2, (height - dh) / 2);
			imageMatrix.postScale(scale, scale,
					getWidth() / 2, getHeight() / 2);

			setImageMatrix(imageMatrix);

			firstLayout = false;
		}
	}

	/**
	 * Pins an edge that has moved inside the view back to that side, on scrollable axes only. The
	 * right and bottom checks run last, so they win when both checks on an axis apply.
	 */
	private void clampToBounds() {
		RectF rectF = getMatrixRectF();

		float tranX = 0;
		float tranY = 0;

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		if (rectF.top > 0 && canScrollVertical) {
			tranY = -rectF.top;
		}

		if (rectF.bottom < viewHeight && canScrollVertical) {
			tranY = viewHeight - rectF.bottom;
		}

		if (rectF.left > 0 && canScrollHorizontal) {
			tranX = -rectF.left;
		}

		if (rectF.right < viewWidth && canScrollHorizontal) {
			tranX = viewWidth - rectF.right;
		}

		imageMatrix.postTranslate(tranX, tranY);
	}

	/**
	 * Uses the straight-line distance: with a slop of 8, a move of (6, 8) is 10 and starts a drag.
	 */
	private boolean isDragBeyondSlop(float dx, float dy) {
		double distance = Math.sqrt(dx * dx + dy * dy);
		return distance >= touchSlop;
	}

	/**
	 * Last pointer count seen by onTouch; 0 after an up or cancel event.
	 */
	public int getPointerCount() {
		return this.pointerCount;
	}
}
