/*
 * Feeds an expandable list where each group is one device from channels and its children are that
 * device's channel numbers, counted from 1. The selected list is only read: each bound child is
 * ticked if some entry matches the device and the number. After selected changes, the owner must
 * refresh the adapter for the ticks to update.
 */
package com.valbevan.vssmobile.eventlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.StringUtils;

import java.util.List;

/**
 * 设备为组, 通道1..channelCount为子项; 已选的通道打勾(存储类型0按uuid, 其他按deviceId匹配)
 */
public class ChannelListAdapter extends BaseExpandableListAdapter {

	private final List<Channel> channels;
	private final Context context;
	private final List<ChannelInfo> selected;
	private final int storageType;

	public ChannelListAdapter(List<Channel> channels, Context context, List<ChannelInfo> selected, int storageType) {
		this.channels = channels;
		this.context = context;
		this.selected = selected;
		this.storageType = storageType;
	}

	@Override
	public int getGroupCount() {
		return channels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// channelCount is held as text; 0 is the fallback passed to the parse, so a device whose
		// count is empty or not a number shows no children.
		return StringUtils.toInt(channels.get(groupPosition).getChannelCount(), 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child item is the 1-based channel number, so position 0 is channel 1.
		return childPosition + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this system layout is a TextView, which is why the cast below works.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(channels.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView view = (CheckedTextView) convertView;
		view.setText(context.getString(R.string.channel_number, childPosition + 1));
		// The check state is set on every bind because a recycled view still carries the previous
		// row's state.
		view.setChecked(isSelected(channels.get(groupPosition), childPosition + 1));
		return view;
	}

	/**
	 * Scans selected in order, comparing uuid on both sides when storageType is 0 and deviceId
	 * otherwise; the channel number must also match. Example: an entry with uuid A and number 2
	 * ticks child position 1 of the device whose uuid is A.
	 */
	private boolean isSelected(Channel channel, int number) {
		for (ChannelInfo info : selected) {
			String a = storageType == 0 ? info.getChannel().getUuid() : info.getChannel().getDeviceId();
			String b = storageType == 0 ? channel.getUuid() : channel.getDeviceId();
			if (a.equals(b) && info.getChannelNumber() == number) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
