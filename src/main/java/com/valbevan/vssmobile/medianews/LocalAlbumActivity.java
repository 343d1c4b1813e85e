/*
 * Shows the album from LocalAlbumManager as date groups in a RecyclerView, with SectionDecoration
 * drawing each date above its first row. Rows report clicks through AlbumSelectEvent on EventBus,
 * received only between onStart and onStop. Action 0 opens PreviewActivity at the path's index in
 * getAlbumPaths, and other actions adjust the selection count. The delete-mode button toggles the
 * adapter's mode, and the delete button removes every selected item through the manager.
 */
package com.valbevan.vssmobile.medianews;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.valbevan.vssmobile.utils.DensityUtil;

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
	/**
	 * A running total moved by select and unselect events, not recounted from the items, so it is
	 * reset to 0 wherever selections are cleared.
	 */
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
		list.addItemDecoration(new SectionDecoration());
		deleteButton = findViewById(R.id.album_delete);
		setSelectedCount(0);
		findViewById(R.id.album_delete_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMode = !deleteMode;
				adapter.setDeleteMode(deleteMode);
				// Leaving delete mode drops all selections, so the count label must go back to 0
				// as well.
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
							// Passes the item's name; the manager decides what else is removed
							// with it.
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
			// indexOf gives -1 when the path is not among the album paths.
			intent.putExtra(PreviewActivity.EXTRA_INDEX, manager.getAlbumPaths().indexOf(event.name));
			startActivity(intent);
		} else {
			// Action 1 adds one, and any other non-zero action subtracts one.
			setSelectedCount(selectedCount + (event.action == 1 ? 1 : -1));
		}
	}

	/**
	 * 每天的第一行上方留出空间并写上日期
	 */
	private class SectionDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Space reserved above a section's first row. The text is 60 percent of it, drawn a
		 * quarter of it in from the left and up from the row's top. If this came to 48 pixels, the
		 * text would be 28.8 px with its baseline 12 px above the row.
		 */
		private final int height = DensityUtil.dipToPx(LocalAlbumActivity.this, 24);
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SectionDecoration() {
			paint.setColor(Color.BLACK);
			paint.setTextSize(height * 0.6f);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			// Views with no adapter position, for example during pending updates, get no header
			// space.
			if (position != RecyclerView.NO_POSITION && adapter.isFirstInSection(position)) {
				outRect.top = height;
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				if (position != RecyclerView.NO_POSITION && adapter.isFirstInSection(position)) {
					c.drawText(adapter.getSectionName(position), child.getLeft() + height / 4, child.getTop() - height / 4, paint);
				}
			}
		}
	}

	private void setSelectedCount(int count) {
		selectedCount = count;
		deleteButton.setText(getString(R.string.album_delete, count));
	}
}
