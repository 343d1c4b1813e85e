/*
 * Decodes thumbnails on a fixed-size pool and hands each result to the main thread. Callers must
 * set the view's tag to the path before calling display. The bitmap is applied only while the tag
 * still equals that path, which drops results for rows recycled to another image.
 */
package com.valbevan.vssmobile.media.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbevan.vssmobile.medianews.util.ThumbnailLoader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 在后台线程解码图片, 控件的 tag 仍是该路径时显示
 */
public class ImageDisplayLoader {

	public enum QueueType { FIFO }

	private final ThreadPoolExecutor executor;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageDisplayLoader(int threadCount) {
		executor = new ThreadPoolExecutor(threadCount, threadCount, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Lets even core threads end after ten idle seconds, so an idle loader holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	public static ImageDisplayLoader create(int threadCount, QueueType type) {
		return new ImageDisplayLoader(threadCount);
	}

	public void display(final String path, final ImageView view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Layout params are read here on the caller's thread, and the pool thread gets only the
		// two numbers.
		final int width = params.width;
		final int height = params.height;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ThumbnailLoader.loadThumbnail(path, width, height, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
