/*
 * Pages through the same path list that LocalAlbumManager gives the album, starting at the
 * EXTRA_INDEX value or 0. Save hands the pager's current index to saveToGallery. An OpenVideoEvent
 * received while the activity is started opens the video in another app.
 */
package com.valbevan.vssmobile.medianews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.medianews.adapter.PreviewPagerAdapter;
import com.valbevan.vssmobile.medianews.event.OpenVideoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * 相册大图预览: 左右翻页, 保存到系统相册, 视频用系统播放器打开
 */
public class PreviewActivity extends BaseActivity {

	public static final String EXTRA_INDEX = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		final LocalAlbumManager manager = LocalAlbumManager.getInstance(getApplicationContext());
		PreviewPagerAdapter adapter = new PreviewPagerAdapter(this);
		adapter.setPaths(manager.getAlbumPaths());
		final ViewPager pager = findViewById(R.id.preview_pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
		findViewById(R.id.preview_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.saveToGallery(pager.getCurrentItem());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void onOpenVideo(OpenVideoEvent event) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 其他应用只能通过FileProvider读取本应用的文件
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
				new File(event.videoPath)), "video/mp4");
		// Without this read grant the receiving player cannot open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
