/*
 * Shows one alarm event, picked from the shared EventListAdapter list by the intent's "position"
 * extra (0 when absent). It shows the device name, the formatted alarm time and the channel number
 * plus one. The event's locally stored picture is then displayed if that file exists.
 */
package com.valbevan.vssmobile.push;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.eventlist.EventListAdapter;
import com.valbevan.vssmobile.playdata.EventItem;
import com.valbevan.vssmobile.utils.StringUtils;
import com.valbevan.vssmobile.utils.TimeFormatter;

import java.io.File;

/**
 * 报警事件详情: 事件列表中"position"处的事件和它的本地图片
 */
public class EventDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		EventItem event = EventListAdapter.getInstance().getEvents().get(getIntent().getIntExtra("position", 0));
		((TextView) findViewById(R.id.event_detail_text)).setText(event.getDeviceName() + "\n"
				+ TimeFormatter.formatTime(event.getAlarmTime()) + "\n"
				+ getString(R.string.event_detail_channel, StringUtils.toInt(event.getChannel(), 0) + 1));

		// 与列表相同的本地图片名: 媒体键_最后一张图片序号.jpeg
		String name = event.getMediaKey() + "_" + (StringUtils.toInt(event.getPictureCount(), 0) - 1);
		// Example: media key "a:b" with picture count "3" gives "a:b_2", then "a_b_2.jpeg". A
		// count that does not parse becomes 0, which gives suffix -1.
		String path = EventImageStore.getImagePath(name.replace(":", "_") + ".jpeg");
		// When no file is there, the image view keeps whatever the layout gave it.
		if (new File(path).isFile()) {
			((ImageView) findViewById(R.id.event_detail_image)).setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
