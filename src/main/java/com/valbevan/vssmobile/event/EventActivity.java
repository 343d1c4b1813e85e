/*
 * Shows the alarm events of every device in BaseManager's list, queried from DynamoDBManager by
 * device uuid when the screen is created, labeled with the device name and sorted newest first.
 * EventListAdapter draws the rows and sends share requests to imageHandler, which opens a
 * ShareDialog beside the matching row. The static instance and the scroll flag let other code
 * reach this screen and check whether the list is moving.
 */
package com.valbevan.vssmobile.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.eventlist.EventListAdapter;
import com.valbevan.vssmobile.net.MediaTransfer;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.playdata.EventItem;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.share.ShareContent;
import com.valbevan.vssmobile.share.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * 报警事件列表: 账号下所有设备在云端的事件, 最新的在前
 */
public class EventActivity extends BaseActivity {

	/**
	 * Set in onCreate and left pointing at the last created screen.
	 */
	private static EventActivity instance;
	private ArrayList<EventItem> events = new ArrayList<EventItem>();
	private ListView listView;
	private boolean isScroll;

	/** 列表中分享按钮发来的图片路径和图片名: 在那一行下面弹出分享框 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShareContent content = new ShareContent();
			content.localImagePath = msg.getData().getString("iamgePath");
			String name = msg.getData().getString("iamgeUrl");
			if (!name.isEmpty()) {
				content.imageUrl = MediaTransfer.getWebHost(EventActivity.this) + "/images/" + name;
			}
			// Falls back to the whole list; among visible rows, the last one whose share-button
			// tag "pic_local" ends the local path wins.
			View row = listView;
			for (int i = 0; i < listView.getChildCount(); i++) {
				Map<?, ?> tag = (Map<?, ?>) listView.getChildAt(i).findViewById(R.id.button1).getTag();
				if (content.localImagePath.endsWith((String) tag.get("pic_local"))) {
					row = listView.getChildAt(i);
				}
			}
			ShareDialog dialog = new ShareDialog(EventActivity.this);
			dialog.setShareContent(content);
			dialog.showAt(row, 0, 0);
		}
	};

	public static EventActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_event);
		listView = (ListView) findViewById(R.id.event_list);

		// Each device is queried in turn inside onCreate, before the list is shown.
		for (Channel device : BaseManager.getInstance().getDeviceList()) {
			for (EventItem event : DynamoDBManager.queryEvents(device.getUuid())) {
				event.setDeviceName(device.getName());
				events.add(event);
			}
		}
		refreshEvents(events);
		listView.setAdapter(new EventListAdapter(this, events, getResources().getDisplayMetrics().widthPixels,
				imageHandler));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True for both touch scrolling and flinging; only SCROLL_STATE_IDLE clears it.
				isScroll = scrollState != SCROLL_STATE_IDLE;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		if (events.isEmpty()) {
			showEmptyView();
		}
	}

	public void showEmptyView() {
		findViewById(R.id.event_empty).setVisibility(View.VISIBLE);
	}

	/** 按报警时间排序, 最新的在前 */
	public void refreshEvents(ArrayList<EventItem> list) {
		Collections.sort(list, new Comparator<EventItem>() {
			@Override
			public int compare(EventItem a, EventItem b) {
				// Alarm times compare as strings with b before a, so "20" sorts ahead of "19", and
				// newer times come first only if their format orders lexically.
				return b.getAlarmTime().compareTo(a.getAlarmTime());
			}
		});
	}

	public boolean containsEvent(String mediaKey) {
		for (EventItem event : events) {
			// Linear scan over the loaded events.
			if (event.getMediaKey().equals(mediaKey)) {
				return true;
			}
		}
		return false;
	}

	/** 列表正在滚动 */
	public boolean getIsScroll() {
		return isScroll;
	}
}
