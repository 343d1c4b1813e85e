/*
 * Lets the user assign channels to play windows by tapping them in an expandable list of devices,
 * with at most 16 channels selected. The selection passed in the intent is kept in
 * initialSelection; those channels cannot be toggled off, and each one's window index is marked
 * used in usedWinIndexes. Taps on other channels add or remove them, giving a new channel the
 * first free window at or after playWinIndex. Confirming returns result 1 with the newly added
 * channels and the full selection, writes a history record for each selected channel and, for
 * storage type 0, uploads favorites. Cancelling paths return result 2. Storage type 0 loads
 * channels from ChannelStore and matches them by uuid; any other type uses ChannelRepository and
 * matches by device id.
 */
package com.valbevan.vssmobile.playview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.eventlist.ChannelListAdapter;
import com.valbevan.vssmobile.common.AppHolder;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.database.ChannelStore;
import com.valbevan.vssmobile.db.HistoryStore;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.LogUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddChannelActivity extends BaseActivity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addchannel);
        settings = AppSettings.getInstance(this);
        storageType = settings.getStorageType();
        database = LocalDatabase.getInstance(this);
        // Must be read before initViews, which tests it to decide whether to capture today's date.
        fromBackPlayer = getIntent().getBooleanExtra("BackPlayerActivity", false);
        initViews();
        if (getIntent().getSerializableExtra("AddChannelActivity") != null) {
            selectedChannels = (List<ChannelInfo>) getIntent().getSerializableExtra("AddChannelActivity");
            for (ChannelInfo cfo : selectedChannels) {
                // Key and value are both the window index as a string. Only the keys are ever
                // checked.
                usedWinIndexes.put(cfo.getPlayWinIndex() + "", cfo.getPlayWinIndex() + "");
            }
        } else {
            selectedChannels = new ArrayList<ChannelInfo>();
            usedWinIndexes.clear();
        }
        // 0 counts as absent, so the free-window search starts at window 0 unless a nonzero index
        // is passed.
        if (getIntent().getIntExtra("PlayWinIndex", 0) != 0) {
            playWinIndex = getIntent().getIntExtra("PlayWinIndex", 0);
        }
        // Snapshot of the starting selection. onChildClick refuses to toggle these channels, and
        // saveAndFinish subtracts them to find what was added.
        initialSelection = new ArrayList<ChannelInfo>();
        initialSelection.addAll(selectedChannels);
        if (settings.getStorageType() == 0) {
            channels = ChannelStore.getInstance(this).getAllChannels();
        } else {
            channels = ChannelRepository.getAllChannels();
        }
        navigationBar.getBtn_left().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        // The adapter receives the same selectedChannels list, so changes made in onChildClick
        // appear after notifyDataSetChanged.
        adapter = new ChannelListAdapter(channels, this, selectedChannels, settings.getStorageType());

        channelListView.setAdapter(adapter);
        channelListView.setOnChildClickListener(new ChildClickListener());
    }

    private void initViews() {
        channelListView = (ExpandableListView) findViewById(R.id.lv_activity_addchannel);
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_addchannel);
        addChannelButton = findViewById(R.id.play_addchannel_activity);
        // Only the playback path captures the date.
        if (fromBackPlayer) {
            initDate();
        }
        addChannelButton.setOnClickListener(this);
    }

    /**
     * Calendar months are 0-based. saveAndFinish adds 1 before returning the month.
     */
    private void initDate() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

    }

    private class ChildClickListener implements OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ChannelInfo cfo = new ChannelInfo();
            cfo.setChannel(channels.get(groupPosition));
            // Child rows map to 1-based channel numbers, so the first child is channel 1.
            cfo.setChannelNumber(childPosition + 1);
            if (settings.getStorageType() == 0) {
                // Returning false leaves channels from the starting selection unchanged, so they
                // cannot be deselected here.
                for (int i = 0; i < initialSelection.size(); i++) {
                    ChannelInfo tmp = initialSelection.get(i);
                    if (tmp.getChannel().getUuid().equals(cfo.getChannel().getUuid())) {
                        if (cfo.getChannelNumber() == tmp.getChannelNumber()) {
                            return false;
                        }
                    }
                }
            } else {
                for (int i = 0; i < initialSelection.size(); i++) {
                    ChannelInfo tmp = initialSelection.get(i);
                    if (tmp.getChannel().getDeviceId().equals(cfo.getChannel().getDeviceId())) {
                        if (cfo.getChannelNumber() == tmp.getChannelNumber()) {
                            return false;
                        }
                    }
                }
            }
            // matched flags a match in the current selection, and matchIndex holds its index.
            int matched = 0;
            int matchIndex = -1;
            if (settings.getStorageType() == 0) {
                for (int i = 0; i < selectedChannels.size(); i++) {
                    ChannelInfo tmp = selectedChannels.get(i);
                    if (tmp.getChannel().getUuid().equals(cfo.getChannel().getUuid())) {
                        if (cfo.getChannelNumber() == tmp.getChannelNumber()) {
                            matched = 1;
                            matchIndex = i;
                        }
                    }
                }
            } else {
                for (int i = 0; i < selectedChannels.size(); i++) {
                    ChannelInfo tmp = selectedChannels.get(i);
                    if (tmp.getChannel().getDeviceId().equals(cfo.getChannel().getDeviceId())) {
                        if (cfo.getChannelNumber() == tmp.getChannelNumber()) {
                            matched = 1;
                            matchIndex = i;
                        }
                    }
                }
            }
            // Tapping an already selected channel deselects it and frees its window index for the
            // next addition.
            if (matched != 0) {
                usedWinIndexes.remove(selectedChannels.get(matchIndex).getPlayWinIndex() + "");
                System.out.println("2016.06.20TEST NewplayWinIndex:" + selectedChannels.get(matchIndex).getPlayWinIndex() + "_REMOVE");
                selectedChannels.remove(matchIndex);

            } else {
                // Up to 16 channels. A new channel takes the first unused window from playWinIndex
                // to 15. For example, playWinIndex 3 with 3 and 4 taken gives window 5. If no
                // window in that range is free, no index is set, but the channel is still added.
                if (selectedChannels.size() < 16) {
                    for (int i = playWinIndex; i < 16; i++) {
                        System.out.println("2016.06.20TEST NewplayWinIndex:" + i + "_________AAAAAAAAAAAAAAAAAAAAA");
                        if (!usedWinIndexes.containsKey(i + "")) {
                            cfo.setPlayWinIndex(i);
                            System.out.println("2016.06.20TEST NewplayWinIndex:" + i);
                            usedWinIndexes.put(i + "", i + "");
                            break;
                        }

                    }
                    selectedChannels.add(cfo);
                } else {
                    ToastUtils.show(R.string.alertMsg23);
                }
            }
            adapter.notifyDataSetChanged();
            return true;
        }

    }

    private AppSettings settings = null;
    private int storageType = 0;
    private ExpandableListView channelListView;
    private View addChannelButton;
    private List<Channel> channels;
    private List<ChannelInfo> selectedChannels;
    private ChannelListAdapter adapter;
    private DeviceUINavigationBar navigationBar;
    private int playWinIndex = 0;
    /**
     * Window indexes in use, stored as strings. They are filled from the intent and from new
     * selections, and freed on deselection.
     */
    private HashMap<String, String> usedWinIndexes = new HashMap<String, String>();
    private LocalDatabase database;
    private Boolean fromBackPlayer;
    private int year, month, day;
    private List<ChannelInfo> initialSelection;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 2 and finishes, then still passes the key event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_addchannel_activity) {
            saveAndFinish();
        }
    }

    /**
     * Entries kept from the starting selection are the same objects in both lists, so removeAll
     * leaves only the channels added on this screen.
     */
    private void saveAndFinish() {
        Intent i = new Intent();
        List<ChannelInfo> newSelections = new ArrayList<>();
        newSelections.addAll(selectedChannels);
        newSelections.removeAll(initialSelection);
        if (newSelections.size() > 0) {
            if (fromBackPlayer) {
                // In the playback path the whole selection must be exactly one channel. Otherwise
                // a toast is shown and the screen stays open.
                if (selectedChannels.size() == 1) {
                    i.putExtra("year", year);
                    // Converts the 0-based Calendar month, so March (2) is sent as 3.
                    i.putExtra("month", month + 1);
                    i.putExtra("day", day);
                } else {
                    ToastUtils.show(R.string.alertMsg23);
                    return;
                }
            }
            i.putExtra("AddChannelList", (Serializable) newSelections);
            i.putExtra("AddChannelActivity", (Serializable) selectedChannels);
            setResult(1, i);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowTime = formatter.format(new Date(System.currentTimeMillis()));
            // Every selected channel gets a history record, not only the new ones, and all records
            // share one timestamp.
            for (ChannelInfo info : selectedChannels) {
                HistoryRecord historyRecord = new HistoryRecord();
                historyRecord.setDeviceId(Integer.valueOf(info.getChannel().getDeviceId()));
                historyRecord.setChannelNumber(info.getChannelNumber());
                historyRecord.setUuid(info.getChannel().getUuid());
                historyRecord.setTime(nowTime);
                HistoryStore.addRecord(storageType, historyRecord);
                LogUtils.i("jhk_20161122","历史纪录已经添加");
            }
            if (storageType == 0) {
                // historySyncing is set before the upload and cleared here only when
                // uploadFavorites returns 0.
                AppConfig.historySyncing = true;
                if (AppHolder.getInstance().uploadFavorites(AppConfig.token , storageType) == 0) {
                    AppConfig.historySyncing = false;
                }
                LogUtils.i("jhk_20161130","历史纪录收藏夹数据库上传");
            }
            finish();
        } else {
            setResult(2);
            finish();

        }
    }

}
