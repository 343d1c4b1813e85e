/*
 * Shows one line of text with the device's online state and channel count as reported by Logic,
 * read once in the constructor and never refreshed. It takes the device id from AppHolder's
 * setting host, so it must be inflated while DeviceSettingActivity is registered there.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppHolder;

/**
 * 高级设置页: 设备SDK报告的状态(在线, 通道数)
 */
public class AdvancedConfig extends TextView {

    public AdvancedConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.device_state);
        int deviceId = AppHolder.getInstance().getSettingHost().getCurrentDeviceId();
        LOGIC_DEVICE_STATE state = Logic.instance().getDeviceState(String.valueOf(deviceId));
        setText(state.online ? context.getString(R.string.device_online, state.channels) : context.getString(R.string.device_offline));
    }
}
