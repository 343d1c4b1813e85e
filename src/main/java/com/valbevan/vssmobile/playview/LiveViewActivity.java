/*
 * Its button opens AddChannelActivity with the current selection. A result opens one stream
 * through Logic for each listed channel and keeps the id. onFrame passes frames of the last opened
 * stream to the YUV renderer, which sits on a GLSurfaceView that redraws only on request. Each
 * touch goes to the pinch detector first, and to the drag detector only while no pinch is in
 * progress. Both detectors change the renderer's view and then ask for a redraw. onDestroy closes
 * every stream id that was kept.
 */
package com.valbevan.vssmobile.playview;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.StreamListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时预览: 选通道(AddChannelActivity), 打开其码流, 帧交给YuvFrameRenderer; 拖动平移, 双指缩放
 */
public class LiveViewActivity extends BaseActivity implements OnClickListener, StreamListener {

	private GLSurfaceView glView;
	private YuvFrameRenderer renderer;
	private ArrayList<ChannelInfo> selectedChannels = new ArrayList<ChannelInfo>();
	/**
	 * Holds only ids that opened successfully; a failed open (-1) is never added.
	 */
	private final List<Integer> streams = new ArrayList<Integer>();
	// 只有一个画面: 显示最后打开的码流
	private volatile int shownStream = -1;
	private GestureDetector dragDetector;
	private ScaleGestureDetector pinchDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveview);
		findViewById(R.id.btn_liveview_add).setOnClickListener(this);
		glView = (GLSurfaceView) findViewById(R.id.gl_liveview);
		// Must be called before setRenderer; it asks GLSurfaceView for a GLES 2.0 context.
		glView.setEGLContextClientVersion(2);
		renderer = new YuvFrameRenderer(glView);
		glView.setRenderer(renderer);
		// With this mode nothing is drawn until a redraw is requested, which is why each gesture
		// handler ends with requestRedraw.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		dragDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector reports distance as previous minus current position, so it is
				// negated to move the picture with the finger: a drag 20 px right gives distanceX
				// -20 and a delta of +20.
				renderer.applyTouchDelta(renderer, -distanceX, -distanceY);
				renderer.requestRedraw();
				return true;
			}
		});
		pinchDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// In this mode the zoom step is the change in the scale factor: a factor of 1.1
				// gives zoom(0.1), and 0.9 gives zoom(-0.1).
				if (renderer.getDisplayMode() == 1 && renderer.getViewMode() == 0) {
					renderer.zoom(detector.getScaleFactor() - 1);
				} else {
					// vy是缩放步长(scale减去vy), 缩小不低于基准
					float vy = renderer.scaleY * (1 - detector.getScaleFactor());
					// Example: scaleY 2, base 1 and factor 0.8 give vy 0.4, and min(0.4, 1) keeps
					// 0.4. A factor of 0.2 gives vy 1.6, capped at 1. Spreading the fingers
					// (factor above 1) makes vy negative, and min passes it through.
					renderer.clampTranslation(renderer, 0, Math.min(vy, renderer.scaleY - renderer.baseScaleY));
				}
				renderer.requestRedraw();
				return true;
			}
		});
		glView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pinch detector sees every event. Drags are handled only when no pinch is
				// running, so a two-finger move does not also pan, and returning true keeps the
				// view receiving the whole gesture.
				pinchDetector.onTouchEvent(event);
				if (!pinchDetector.isInProgress()) {
					dragDetector.onTouchEvent(event);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, AddChannelActivity.class);
		// The current selection is sent so the picker starts from it; the result arrives with
		// request code 1.
		intent.putExtra("AddChannelActivity", selectedChannels);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; any other result leaves the selection and the open
		// streams unchanged.
		if (resultCode == 1) {
			selectedChannels = (ArrayList<ChannelInfo>) data.getSerializableExtra("AddChannelActivity");
			// The AddChannelActivity extra only replaces the remembered selection; streams are
			// opened just for the entries of AddChannelList.
			for (ChannelInfo info : (List<ChannelInfo>) data.getSerializableExtra("AddChannelList")) {
				int stream = Logic.instance().openStream(info.getChannel().getDeviceId(), info.getChannelNumber(), this);
				// On failure a toast is shown and the channel is skipped, so it is neither kept
				// nor displayed.
				if (stream == -1) {
					ToastUtils.show(R.string.alertMsg72);
					continue;
				}
				// Each success overwrites the shown id, so after the loop the last channel that
				// opened is on screen.
				shownStream = stream;
				streams.add(stream);
			}
		}
	}

	@Override
	public void onFrame(int stream, int width, int height, byte[] y, byte[] u, byte[] v) {
		// Frames of every other stream are dropped, but those streams stay open until onDestroy.
		if (stream == shownStream) {
			// 尺寸变化时update重新分配缓冲区
			renderer.update(width, height);
			renderer.uploadYuv(y, u, v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView must follow the activity's pause and resume so that its GL thread stops
		// and restarts with it.
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Every stream opened in this activity is closed before the base class is torn down.
		for (int stream : streams) {
			Logic.instance().closeStream(stream);
		}
		super.onDestroy();
	}
}
