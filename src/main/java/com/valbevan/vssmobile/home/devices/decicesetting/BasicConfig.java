/*
 * Edits a device's name and password. The constructor loads the device from BaseManager by the
 * setting host's current id, fills both fields, and takes over the title bar's right button. A
 * click copies the text back into the device and calls modifyDeviceAsync; the handler then toasts
 * saved when what is 0 and failed for any other value.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppHolder;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.ToastUtils;

/**
 * 基本设置页: 设备名称和密码, 由标题栏右边按钮保存
 */
public class BasicConfig extends LinearLayout {

    private EditText nameEdit, passwordEdit;

    private Channel device;

    /**
     * Created on the thread that builds the view, so result messages are handled there, where
     * showing a toast is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showToast(msg.what == 0 ? R.string.device_saved : R.string.device_save_failed);
        }
    };

    public BasicConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.device_basic_config, this);
        nameEdit = (EditText) findViewById(R.id.device_name);
        passwordEdit = (EditText) findViewById(R.id.device_password);
        DeviceSettingActivity host = AppHolder.getInstance().getSettingHost();
        device = BaseManager.getInstance().getDeviceById(String.valueOf(host.getCurrentDeviceId()));
        nameEdit.setText(device.getName());
        passwordEdit.setText(device.getPassword());
        // 切换页面时要隐藏输入法, 需要一个有焦点的控件
        nameEdit.requestFocus();
        // This replaces any earlier listener on the shared title bar button, so the last page
        // built owns the save action.
        host.titleBar.getBtn_right().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        device.setName(nameEdit.getText().toString());
        device.setPassword(passwordEdit.getText().toString());
        BaseManager.getInstance().modifyDeviceAsync(device, handler);
    }
}
