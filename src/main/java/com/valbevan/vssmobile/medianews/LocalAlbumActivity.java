package com.valbevan.vssmobile.medianews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.medianews.adapter.AlbumListAdapter;
import com.valbevan.vssmobile.medianews.bean.AlbumGroup;
import com.valbevan.vssmobile.medianews.bean.MediaItem;
import com.valbevan.vssmobile.medianews.event.AlbumSelectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 本地相册: 按天分组的图片, 选择模式下可删除
 */
public class LocalAlbumActivity extends BaseActivity {

	private LocalAlbumManager manager;
	private ArrayList<AlbumGroup> albums;
	private AlbumListAdapter adapter;
	private Button deleteButton;
	private boolean deleteMode;
	private int selectedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_album);
		manager = LocalAlbumManager.getInstance(getApplicationContext());
		albums = manager.loadAlbumBeans();
		adapter = new AlbumListAdapter(this, false);
		adapter.setAlbums(albums);
		RecyclerView list = findViewById(R.id.album_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		deleteButton = findViewById(R.id.album_delete);
		setSelectedCount(0);
		findViewById(R.id.album_delete_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMode = !deleteMode;
				adapter.setDeleteMode(deleteMode);
				if (!deleteMode) {
					adapter.clearSelections();
					setSelectedCount(0);
				}
				adapter.notifyDataSetChanged();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (AlbumGroup group : albums) {
					for (MediaItem item : group.getItems()) {
						if (item.isSelected()) {
							manager.deleteItemAndRelated(item.getName());
						}
					}
				}
				manager.loadAlbumBeans();
				setSelectedCount(0);
				adapter.notifyDataSetChanged();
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
	public void onAlbumSelect(AlbumSelectEvent event) {
		if (event.action == 0) {
			Intent intent = new Intent(this, PreviewActivity.class);
			intent.putExtra(PreviewActivity.EXTRA_INDEX, manager.getAlbumPaths().indexOf(event.name));
			startActivity(intent);
		} else {
			setSelectedCount(selectedCount + (event.action == 1 ? 1 : -1));
		}
	}

	private void setSelectedCount(int count) {
		selectedCount = count;
		deleteButton.setText(getString(R.string.album_delete, count));
	}
}
