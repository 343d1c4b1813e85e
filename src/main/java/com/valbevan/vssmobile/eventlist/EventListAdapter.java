/*
 * Backs a list of alarm events with swipe-to-reveal rows that carry share, flag and delete
 * buttons, and opens an event's detail screen when its content area is tapped. getView inflates or
 * recycles a row, binds its texts and icons through bindItem and setIconForType, and tags each
 * button with a map of the event's keys and the row's holder, which the shared click listener
 * reads back. Work done off the main thread (toggling a flag, deleting, marking as read) updates
 * the remote store and the local EventDatabase. It then hands list changes and refreshes to the
 * handler, which runs them on the thread that built the adapter. The events list is shared with
 * the caller, and swipedView records the row last released so its open panel can be closed by
 * later swipes and taps.
 */
package com.valbevan.vssmobile.eventlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.EventDatabase;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.playdata.AlarmOutputMode;
import com.valbevan.vssmobile.playdata.EventItem;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.net.MediaTransfer;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LocationHelper;
import com.valbevan.vssmobile.utils.MyScrollView;
import com.valbevan.vssmobile.utils.StringUtils;
import com.valbevan.vssmobile.utils.TimeFormatter;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter 
{

	/**
	 * Set by each constructor call, so getInstance returns the most recently built adapter, or
	 * null before any is built.
	 */
	private static EventListAdapter instance = null;
    /**
     * The view most recently released in a swipe; later swipes, content taps and resetSwipe close
     * its panel when it is scrolled open.
     */
    public View swipedView = null;

    /**
     * The caller's own list, not a copy, so every add, remove and reorder made here is seen by
     * anyone else holding it.
     */
    private ArrayList<EventItem> events;
    private Context context;
    /**
     * Pixel width given to each row's content area, so the action buttons sit past it inside the
     * horizontal scroll view.
     */
    private int itemWidth;

    /**
     * Codes for the main handler, which makes the list changes and refreshes posted from
     * background threads.
     */
    private static final int MSG_REFRESH = 0x00;
	private static final int MSG_REFRESH_ACTIVITY = 0x01;
	private static final int MSG_FLAGGED_FIRST = 0x02;
	private static final int MSG_BIND_ROW = 0x03;
	private static final int MSG_ADD_EVENT = 0x04;
	private static final int MSG_RESET_SWIPE = 0x05;

    /**
     * Receives the share request built by the share button.
     */
    private final Handler imageHandler;
    private EventDatabase database;
    /**
     * Created with no Looper argument, so its messages run on the thread that constructed the
     * adapter; background code posts here rather than touching the list or views itself.
     */
    private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case MSG_REFRESH:
					// An empty list asks EventActivity to show its empty view before the adapter
					// refreshes.
					if (events.size() == 0) 
					{
						EventActivity.getInstance().showEmptyView();
					}
					
					notifyDataSetChanged();
					break;
					
				case MSG_REFRESH_ACTIVITY:
					// Hands the current list to EventActivity only when there is something to
					// show.
					if (events.size() > 0) 
					{
						EventActivity.getInstance().refreshEvents(events);
					}
					
					notifyDataSetChanged();
					break;
					
				case MSG_FLAGGED_FIRST:
					// Walks a shallow clone so the index loop runs over a fixed snapshot while the
					// live list is reordered; for each snapshot item with a level of 100 or more,
					// the entry at that index is removed and the item is put at the front.
					@SuppressWarnings("unchecked")
					ArrayList<EventItem> tempEvents = (ArrayList<EventItem>) events.clone();
					for (int i = 0; i < tempEvents.size(); i++) 
					{
						EventItem tempEvent = tempEvents.get(i);
						if (StringUtils.parseInt(tempEvent.getAlarmLevel(), 0) >= 100) 
						{
							events.remove(i);
							events.add(0, tempEvent);
						}					
					}
					
					notifyDataSetChanged();
					break;
					
				case MSG_BIND_ROW:
					// Expects a map with the event under "event" and its row holder under
					// "viewHolder", and rebinds just that row.
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					EventItem event = (EventItem) map.get("event");
					ViewHolder holder = (ViewHolder) map.get("viewHolder");
					
					bindItem(event, holder);
					int tempAlarmType = StringUtils.toInt(event.getAlarmType(), 0);
					setIconForType(tempAlarmType, holder);
					break;
					
				case MSG_ADD_EVENT:
					// New events go to the top of the list.
					EventItem addEvent = (EventItem) msg.obj;
					events.add(0, addEvent);
					notifyDataSetChanged();
					break;
					
				case MSG_RESET_SWIPE:
					// Closes the open action panel of the last swiped row; a row without a holder
					// tag ends handling there.
					if (swipedView != null) 
					{
						ViewHolder viewHolder = (ViewHolder) swipedView.getTag();
						if (viewHolder == null) 
						{
							return;
						}
						if (viewHolder.scrollView.getScrollOffset() > 0) 
						{
							viewHolder.scrollView.smoothScrollTo(0, 0);
						}
					}
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * Updates one row's flag button text and flag icon from the level posted by the flag toggle:
	 * below 100 shows the flag label with the icon hidden, 100 or more shows the cancel label and
	 * the flag icon. A missing level counts as "0", and a missing holder skips the row update but
	 * still refreshes the list.
	 */
	private Handler flagHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0) 
			{			
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				ViewHolder viewHolder = (ViewHolder) map.get("viewHolder");
				String alarmLevel = "0";
				if(map.containsKey("alarmlevel"))
				{
					alarmLevel = (String)map.get("alarmlevel");
				}

				if (viewHolder != null) 
				{
					if (StringUtils.parseInt(alarmLevel, 0)< 100) 
					{
						viewHolder.flagButton.setText(R.string.message_item_flag);
						viewHolder.flagIcon.setVisibility(View.INVISIBLE);
					} 
					else 
					{
						viewHolder.flagButton.setText(R.string.message_item_flag_cancel);
						viewHolder.flagIcon.setVisibility(View.VISIBLE);
						viewHolder.flagIcon.setImageResource(R.drawable.event_cell_flag);
					}
				}
			}
			
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
	};
	
    /**
     * Registers itself as the shared instance and opens the local event database; originEvents
     * must be an ArrayList, since it is cast and kept as is.
     */
    public EventListAdapter(Context context, List<EventItem> originEvents, int itemWidth, Handler imageHandler)
    {
        this.context = context;
        instance = this;
        database = EventDatabase.getInstance(context);

        events = (ArrayList<EventItem>) originEvents;

        this.itemWidth = itemWidth;
        this.imageHandler = imageHandler;
    }
    
    public static EventListAdapter getInstance()
    {
    	return instance;
    }
    
    public int getCount() 
    {
        return events.size();
    }

    public Object getItem(int position) 
    {
        return events.get(position);
    }

    /**
     * Ids are positions, so they change whenever events are reordered or removed.
     */
    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        // Get the current item from our data source.
        EventItem event = events.get(position);

        // View reuse
        ViewHolder viewHolder = null;

        // Check to see if the view exists for reuse
        if (convertView == null) 
        {
	        // Rows are inflated once and then reused; the holder caches the row's child views on
	        // its tag so recycled rows skip the lookups.
	        convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);

            viewHolder = new ViewHolder();
            viewHolder.scrollView = (MyScrollView) convertView.findViewById(R.id.hsv);
            viewHolder.actionLayout = convertView.findViewById(R.id.ll_action);
            viewHolder.shareButton = (Button) convertView.findViewById(R.id.button1);
            viewHolder.flagButton = (Button) convertView.findViewById(R.id.button2);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.button3);
            viewHolder.unreadIcon = (ImageView) convertView.findViewById(R.id.layout_unread_message_cell_layout);
            viewHolder.deviceNameText = (TextView) convertView.findViewById(R.id.event_itme_device_name);
            viewHolder.channelText = (TextView) convertView.findViewById(R.id.event_item_channel);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.event_item_time);
            viewHolder.flagIcon = (ImageView) convertView.findViewById(R.id.layout_unflag_message_cell_layout1);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.event_alarmtype);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);

            // Fixes the content width to itemWidth so the action panel starts just past the right
            // edge and shows only when the row is scrolled.
            viewHolder.contentLayout.getLayoutParams().width = itemWidth;

            convertView.setTag(viewHolder);
        }
        else 
        {
            // View is being recycled, retrieve the viewHolder object from tag
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding is printed and the row is still returned, possibly still
        // showing the recycled row's earlier data.
        try
        {
            // Populate the text
            viewHolder.deviceNameText.setText(event.getDeviceName());

            String time = TimeFormatter.formatTime(event.getAlarmTime());

    		viewHolder.timeText.setText(time);

    		bindItem(event, viewHolder);
            int tempAlarmType = StringUtils.toInt(event.getAlarmType(), 0);
            setIconForType(tempAlarmType, viewHolder);

            // Cached image name for the newest picture: media key, underscore, index of the last
            // picture, colons turned into underscores, then ".jpeg". For key "cam:7" and a count
            // of 3 this gives "cam_7_2.jpeg"; a count of 0 gives index -1.
            int pictureCount = StringUtils.toInt(event.getPictureCount(), 0);
            String picLocal = event.getMediaKey() + "_" + (pictureCount - 1);
            picLocal = picLocal.replace(":", "_") + ".jpeg";
            // One map is shared by all four clickable views, and the listener gets the position,
            // keys and holder back from it; it is rebuilt on every bind so a recycled row points
            // at its current event. The position is stored as a string and parsed back on click.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DeviceName", event.getDeviceName());
            map.put("devicesn", event.getDeviceSn());
            map.put("alarmtime", event.getAlarmTime());
            map.put("position", String.valueOf(position));
            map.put("pic_local", picLocal);
            map.put("mediakey", event.getMediaKey());
            map.put("p2pType", "" + event.getP2pType());
            map.put("viewHolder", viewHolder);
            viewHolder.flagButton.setTag(map);
            viewHolder.deleteButton.setTag(map);
            viewHolder.shareButton.setTag(map);
            viewHolder.contentLayout.setTag(map);

            viewHolder.flagButton.setOnClickListener(itemClickListener);
            viewHolder.deleteButton.setOnClickListener(itemClickListener);
            viewHolder.shareButton.setOnClickListener(itemClickListener);
            viewHolder.contentLayout.setOnClickListener(itemClickListener);

            // A new listener is set on each bind; it decides on release whether the panel snaps
            // open or shut.
            viewHolder.scrollView
            	.setOnTouchListener(new SwipeTouchListener());        }
        
        catch (Exception e) 
        {
			e.printStackTrace();
		}

        return convertView;
    }

    /**
     * Null events are ignored; others are queued to the handler, so this can be called from any
     * thread and the event appears at the top once the message runs.
     */
    public void addEvent(EventItem event) 
    {
        if (event == null) 
        {
        	return;
        }

        Message message = new Message();
        message.obj = event;
        message.what = MSG_ADD_EVENT;
        handler.sendMessage(message);
    }
    
    /**
     * Queues the close so that it runs on the handler's thread.
     */
    public void resetSwipe()
    {
    	handler.sendEmptyMessage(MSG_RESET_SWIPE);
    }
    
    /**
     * Child views of one row, kept on the row's tag and in each button's tag map.
     */
    static class ViewHolder
    {
        private ImageView unreadIcon;
        private TextView deviceNameText;
        private TextView channelText;
        private TextView timeText;

        public MyScrollView scrollView;
        public View actionLayout;
        public Button shareButton;
        public Button flagButton;
        public Button deleteButton;

        private ImageView flagIcon;
        private ImageView typeIcon;

        private LinearLayout contentLayout;
    }
    
    /**
     * Chooses the type icon from the numeric alarm type; several codes share one drawable, and any
     * code not listed falls back to the unknown drawable.
     */
    private void setIconForType(int tempAlarmType, ViewHolder viewHolder)
    {
    	switch (tempAlarmType) 
		{
			case 0:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.text_push));
				break;
				
			case 1:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen4));				
				break;
		
			case 513:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen1));
				break;
				
			case 259:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen8));
				break;
				
			case 260:
			case 261:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen5));			
				break;
				
			case 257:
			case 262:
			case 263:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen6));			
				break;
				
			case 258:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen7));
				break;
				
			case 289:
			case 768:
			case 769:
			case 770:
			case 771:
			case 772:
			case 773:
			case 774:
			case 775:
			case 776:
			case 777:
			case 784:
			case 786:
				viewHolder.typeIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.screen2));
				break;
				
			case 288:
				viewHolder.typeIcon.setImageResource(R.drawable.sceen9);
				break;
				
			case 290:
				viewHolder.typeIcon.setImageResource(R.drawable.alarm_smoke);
				break;
				
			case 264:
			case 2304:
			case 2305:
			case 2306:
			case 2307:
			case 2308:
			case 2309:
				viewHolder.typeIcon.setImageResource(R.drawable.sceen10);
				break;	
				
			default:
				viewHolder.typeIcon.setImageResource(R.drawable.unknown);
				break;
		}
    }

	/**
	 * Sets the unread marker, flag state and channel text for one row. Status "0" shows the unread
	 * icon, and a level of 100 or more marks the event as flagged.
	 */
	private void bindItem(EventItem event, ViewHolder viewHolder)
    {
    	String tempAlarmType = event.getAlarmType();
        int alarmType = StringUtils.toInt(tempAlarmType, 0);

        if (event.getStatus().equals("0"))
        {
            viewHolder.unreadIcon.setVisibility(View.VISIBLE);
        }
        else 
        {
            viewHolder.unreadIcon.setVisibility(View.INVISIBLE);
        }

        int alarmLevel = StringUtils.toInt(event.getAlarmLevel(), 0);
        if (alarmLevel < 100)
        {
            viewHolder.flagButton.setText(R.string.message_item_flag);
            viewHolder.flagIcon.setVisibility(View.INVISIBLE);         
        }
        else 
        {
            //check devicename
        	String deviceSnItem = event.getDeviceSn();
            // For flagged events only, the shown name is checked against the device currently
            // registered under the event's serial; a renamed device updates the row, the event and
            // its stored deviceName field.
            String deviceNameItem = BaseManager.getInstance().getDeviceByUuid(deviceSnItem).getName();        

            if (!(deviceNameItem.equals(event.getDeviceName()))) 
            {
            	viewHolder.deviceNameText.setText(deviceNameItem);
				event.setDeviceName(deviceNameItem);
				database.updateField(event.getMediaKey(), "deviceName", deviceNameItem);
            }
            
            viewHolder.flagButton.setText(R.string.message_item_flag_cancel);
            viewHolder.flagIcon.setVisibility(View.VISIBLE);
            viewHolder.flagIcon.setImageResource(R.drawable.event_cell_flag);
        }
        
        String tempChannel = event.getChannel();
        String tempChannelText ="";

        // An empty channel or "-1" shows the free-channel text; other channels are shown counted
        // from 1, so "0" becomes "1".
        if (tempChannel.equals("")||tempChannel.equals("-1")) 
        {
        	tempChannelText = context.getString(R.string.event_channel_free);
		}
        else 
        {
        	tempChannelText += (StringUtils.toInt(event.getChannel(), 0) + 1);
		}
        viewHolder.channelText.setText(tempChannelText);
        
        // For types 260 and 261 the channel text is replaced by the list of channels set in a bit
        // mask. channelInfo holds JSON whose "data" value is itself a JSON string holding
        // "channelMask"; a parse failure leaves the single-channel text in place.
        if (alarmType == 260 || alarmType == 261) 
        {
        	 String tempChannelInfoJSONString = event.getChannelInfo();
			try 
			{
				JSONObject jsonObject = new JSONObject(tempChannelInfoJSONString);
				String infoString = jsonObject.getString("data");
				if (infoString != null) 
				{
					jsonObject = new JSONObject(infoString);
					String channelMask = jsonObject.getString("channelMask");
					int mask = StringUtils.toInt(channelMask, 0);
					// Bits are read lowest first by reversing the binary string, and bit i names
					// channel i+1. Mask 5 gives "101", bits 0 and 2, so "1, 3"; the highest set
					// bit is the string's last character, so it gets no trailing separator. Mask 0
					// sets no channels and falls back to the free-channel text.
					String output = Integer.toBinaryString(mask);
					StringBuffer stringBuffer = new StringBuffer();
					if (output.length()>0) 
					{
						StringBuffer sortBuffer = new StringBuffer(output);
						String sortString = new String(sortBuffer.reverse().toString());
						for (int i = 0; i < sortString.length(); i++) 
						{
							if (!(sortString.substring(i, i+1).equals("0"))) 
							{
								if (i== output.length() -1)
								{
									stringBuffer.append(""+(i+1));
								}
								else 
								{
									stringBuffer.append(""+(i+1)+", ");
								}
								
							}
						}
					}
					String tempChannelsString = new String(stringBuffer);
					if (tempChannelsString.equals("")) 
					{
						tempChannelsString = context.getString(R.string.event_channel_free);
					}
					viewHolder.channelText.setText(tempChannelsString);
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
        	 
		}

    }

	/**
	 * Marks an unread event as read and opens the detail screen for its position. The in-memory
	 * status flips at once so the unread icon disappears on the refresh below; the remote and
	 * local updates follow on a background thread.
	 */
	private void openEventDetail(int position, List<EventItem> events) 
	{
		EventItem event = events.get(position);
		final String deviceSn = event.getDeviceSn();
		final String alarmTime = event.getAlarmTime();
		final int p2pType = event.getP2pType();
		final String mediaKey = event.getMediaKey();
		
		if (event.getStatus().equals("0")) 
		{
			event.setStatus("1");
			
			new Thread()
			{				
				public void run()
				{					
					 // Events with p2pType 1 report their read status through MediaTransfer; the
					 // others update DynamoDB and also decrement the shared page index.
					 if (p2pType == 1 ) {
						MediaTransfer.sendReadStatus(mediaKey, "", AppConfig.selectedChannel);
						database.updateField(mediaKey, "status", "1");				
					 }
					 else
					 {
					    	DynamoDBManager.updateStatus(deviceSn, alarmTime);
							database.updateField(mediaKey, "status", "1");
							AppConfig.pageIndex--;
					 }	
				}
			}.start();				
		}
		
		// Only the position travels in the intent; the event itself is not passed.
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("position", position);
		context.startActivity(intent);
		
		notifyDataSetChanged();				
	}
	
	/**
	 * Handles share, flag, delete and content taps for every row, reading the event's keys and
	 * holder from the tag map set in getView. Each button first closes the row's panel, and after
	 * any case that does not return early the list is invalidated and redrawn.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
			@Override
			public void onClick(View view)
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) view
						.getTag();
				ViewHolder viewHolder = (ViewHolder) map.get("viewHolder");
				if (viewHolder == null)
				{
					return;
				}
				
				String picLocal = (String) map.get("pic_local");
				// The position is the one stored when the row was last bound.
				int position = StringUtils.toInt((String) map.get("position"), 0);

				switch (view.getId())
				{
					case R.id.button1:
						if (viewHolder != null)
						{
							viewHolder.scrollView.smoothScrollTo(0, 0);
						}

					String pic_name = "";
					LocationHelper.reportOperation(AlarmOutputMode.MEDIA_SHARE);
					EventItem tempEvent = events.get(position);
					// The remote picture name is built only when the event has pictures: key,
					// underscore, last picture index, then the event's own suffix; with no
					// pictures an empty name is sent.
					int pictureCount = StringUtils.parseInt(tempEvent.getPictureCount(), 0);
					if(pictureCount != 0)
					{
						pic_name = tempEvent.getMediaKey() + "_" + (pictureCount -1) + tempEvent.getPictureSuffix();
					}
					String alarmType = tempEvent.getAlarmType();
					EventItem.prepareShare(EventListAdapter.this.context, StringUtils.toInt(alarmType, 0));
					String imagePath = EventImageStore.getImagePath(picLocal);

					// The local path and the remote name are sent to imageHandler in a bundle.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("iamgePath", imagePath);
					bundle.putString("iamgeUrl", pic_name);
					msg.setData(bundle);
					StringUtils.sendMessage(imageHandler, msg);
					break;
					
					case R.id.button2:
						if (viewHolder != null)
						{
							viewHolder.scrollView.smoothScrollTo(0, 0);
						}

						LocationHelper.reportOperation(AlarmOutputMode.EVENT_SELECT);
						final String deviceSn = (String) map.get("devicesn");
						final String alarmTime1 = (String) map.get("alarmtime");
						final EventItem event = events.get(position);
						// Toggling runs off the main thread because it calls DynamoDB; the level
						// moves by 100 either way, so 3 becomes 103 when flagging and 103 goes
						// back to 3 when unflagging.
						new Thread()
						{
							public void run()
							{
								Message msg = new Message();
								msg.what = 0;
								int alarmLevel = StringUtils.parseInt(event.getAlarmLevel(), 0);

								if (alarmLevel < 100)
								{
									String alarmLevel1 = alarmLevel + 100 + "";
									DynamoDBManager.updateAlarmLevel(deviceSn, alarmTime1,alarmLevel + 100);
									event.setAlarmLevel(alarmLevel1);
									// The list is changed on the adapter's thread, before the
									// refresh below.
									handler.post(new Runnable()
									{
										public void run()
										{
											events.add(0, event);
											// After inserting at index 0, the original entry has
											// shifted by one, so it is removed there and the item
											// moves to the top.
											events.remove(events.lastIndexOf(event));
										}
									});
									// Flagged events are kept in the local database, while
									// unflagging deletes the local copy.
									database.saveEvent(event);
								}
								else 
								{
									String alarmLevel1 = alarmLevel - 100 + "";
									DynamoDBManager.updateAlarmLevel(deviceSn, alarmTime1,alarmLevel - 100);
									event.setAlarmLevel(alarmLevel1);
									database.deleteEvent(event.getMediaKey());
									// If EventActivity holds the event, the whole list is pushed
									// to it again; otherwise the event is dropped from this list
									// on the handler thread.
									if (EventActivity.getInstance().containsEvent(event.getMediaKey())) 
									{
										handler.sendEmptyMessage(MSG_REFRESH_ACTIVITY);
									}
									else 
									{
										if (events.size() > 0) 
										{
											handler.post(new Runnable()
											{
												public void run()
												{
													events.remove(event);
												}
											});
										}
									}
									handler.sendEmptyMessage(MSG_FLAGGED_FIRST);
								}	
								handler.sendEmptyMessage(MSG_REFRESH);
								
								// A separate message carries the new level and the row holder so
								// flagHandler can update that row's button and icon.
								HashMap<String, Object> map2= new HashMap<String, Object>();
								map2.put("alarmlevel", event.getAlarmLevel());
								map2.put("viewHolder", viewHolder);
								msg.obj = map2;
								StringUtils.sendMessage(flagHandler, msg);
							}
						}.start();

						break;
					case R.id.button3:
						if (viewHolder != null)
						{
							viewHolder.scrollView.smoothScrollTo(0, 0);
						}
						final String deviceSn1 = (String) map.get("devicesn");
						final String alarmTime2 = (String) map.get("alarmtime");
						// Deletion shows a progress dialog, removes the event remotely and from
						// the local database in the background, then updates the list and deletes
						// the cached image on the UI thread.
						final Dialog deleteDialog = DialogUtils.createProgressDialog(context,R.string.message_item_deleting);
						
						final String mediaKey=(String) map.get("mediakey");
						// The event object is captured now so the removal after the background
						// work targets it, not whatever sits at this position by then.
						final EventItem deletedEvent = events.get(position);
						
						new AsyncTask<Void, Void, Void>() 
						{
							@Override
							protected void onPreExecute() 
							{
								deleteDialog.show();
							}

							@Override
							protected Void doInBackground(Void... params)
							{
								DynamoDBManager
										.deleteItem(alarmTime2, deviceSn1);
								database.deleteEvent(mediaKey);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) 
							{								
								deleteDialog.dismiss();
								
								ToastUtils.show(R.string.toast_delete_success);
								
								// The deleted event is removed wherever the list has moved it.
								events.remove(deletedEvent);
								
								notifyDataSetChanged();
								
								// The cached image named in the tag map is deleted only if it
								// exists.
								String filePath = EventImageStore.getImagePath(picLocal);
								File file = new File(filePath);
								if (file.exists()) 
								{
									file.delete();
								}

							}
						}.execute();
						break;
					case R.id.ll_content:
						// close an opened action panel first instead of opening the event
						if (viewHolder.scrollView.getScrollOffset() > 0)
						{
							viewHolder.scrollView.smoothScrollTo(0, 0);
							return;
						}
						// A tap also closes another row's open panel instead of opening the event;
						// the detail screen opens only when no panel is open.
						if (swipedView != null && swipedView != view)
						{
							ViewHolder swipedHolder = (ViewHolder) swipedView.getTag();
							if (swipedHolder != null && swipedHolder.scrollView.getScrollOffset() > 0)
							{
								swipedHolder.scrollView.smoothScrollTo(0, 0);
								return;
							}
						}
						openEventDetail(position, events);
						break;
							default:
								break;
				}

				notifyDataSetInvalidated();
				notifyDataSetChanged();
			}
	};

    /**
     * Snaps a row's horizontal scroll open or shut on release. Touches are ignored while
     * EventActivity reports scrolling, and other actions return false so the scroll view keeps
     * handling the drag.
     */
    private class SwipeTouchListener implements View.OnTouchListener 
    {
        public boolean onTouch(View v, MotionEvent event) 
        {
	        ViewHolder viewHolder = (ViewHolder) v.getTag();
	        if (viewHolder == null) 
	        {
	        	return false;
	        }
	        
	        int width = viewHolder.actionLayout.getWidth();
	        if(EventActivity.getInstance().getIsScroll())
	        {
	            return false;
	        }

	        switch (event.getAction()) 
	        {
		        case MotionEvent.ACTION_DOWN: // finger pressed
		        break;
		        case MotionEvent.ACTION_UP: // finger released
			        int scrollOffset = viewHolder.scrollView.getScrollOffset();
			        // Releasing on a different row closes the previously swiped row if its panel
			        // is open, and this row then becomes swipedView.
			        if (swipedView != v && swipedView != null) 
			        {
				        ViewHolder swipedHolder = (ViewHolder) swipedView.getTag();
				        if (swipedHolder.scrollView.getScrollOffset() > 0) 
				        {
					        swipedHolder.scrollView.smoothScrollTo(0, 0);
				        }
			        }
			        swipedView = v;
			        // A third of the panel width decides the snap: with a 300 px panel, a release
			        // below 100 closes the row, and 100 or more scrolls it fully open to 300.
			        int currentOriginPoint = viewHolder.scrollView.getScrollX();
			        if (currentOriginPoint < width / 3) 
			        {
				        // scroll back to origin
				        if (currentOriginPoint < (width / 3)) 
				        {
					        // out of the area
					        if (scrollOffset != 0) 
					        {
						        viewHolder.scrollView.smoothScrollTo(0, 0);
					        }
					        // jump back
					        viewHolder.scrollView.smoothScrollTo(0, 0);
				        }
				        // jump back
				        viewHolder.scrollView.smoothScrollTo(0, 0);
			        } else 
			        {
				        // scroll to operation panel right end
				        viewHolder.scrollView.smoothScrollTo(width, 0);
			        }
	        
			        // Returning true consumes the release, so the scroll view's own handling does
			        // not run for it.
			        return true;
		        case MotionEvent.ACTION_MOVE: // finger moves on the screen
		        break;
		        
		        case MotionEvent.ACTION_CANCEL:
		        break;
	        }
	        return false;
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<EventItem> getEvents()
    {
    	return  this.events;
    }
    

}
