/*
 * Gates entry behind a four-digit PIN typed on an on-screen keypad. Digit presses fill the four
 * boxes left to right and delete clears the rightmost filled one; a change in the fourth box joins
 * the boxes and compares them with the password in AppSettings. Wrong entries are counted with
 * their time in AppSettings, and five of them block checking until an hour after the last one.
 * Separately, when the login info's verify mode is 1, a PasswordDialog is shown whose success and
 * forgot callbacks post messages 0 and 1 to the handler, which routes to CloudviewActivity or
 * MainActivity.
 */
package com.valbevan.vssmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.common.PasswordTextView;
import com.valbevan.vssmobile.db.ConfigManager;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.model.ChannelGroup;
import com.valbevan.vssmobile.security.PasswordHelper;
import com.valbevan.vssmobile.security.dialog.PasswordDialog;
import com.valbevan.vssmobile.utils.AppSettings;

/**
 * 输入密码界面
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	private TextView number0View;//0
	private TextView number1View;//1
	private TextView number2View;//2
	private TextView number3View;//3
	private TextView number4View;//4
	private TextView number5View;//5
	private TextView number6View;//6
	private TextView number7View;//7
	private TextView number8View;//8
	private TextView number9View;//9
	private ImageView deleteButton;//删除键

	private PasswordTextView passwordBox1;
	private PasswordTextView passwordBox2;
	private PasswordTextView passwordBox3;
	private PasswordTextView passwordBox4;

	private TextView errorNumView;//错误提示view
	private PasswordDialog verifyDialog;//校验密码弹窗
	private AppSettings settings;
	/**
	 * Last keypad value pressed; starts at -1 and is set back to -1 by delete, so onClick then
	 * adds no digit.
	 */
	private int number = -1;
	/**
	 * Concatenation of the four boxes, rebuilt on each change of the fourth box.
	 */
	private String inputPassword = "";
	private Context context;
	private PasswordHelper passwordHelper = null;
	/**
	 * Read from ConfigManager in onCreate; its verify mode decides whether the dialog is created.
	 */
	private ChannelGroup loginInfo = null;

	private View.OnClickListener noOpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.getId();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Dialog success: home mode -1, set by the splash when account 1 is missing, goes to
			// CloudviewActivity; any other mode goes to MainActivity.
			case 0:
				Intent intent = new Intent();
				if (settings.getHomeMode() == -1) {
					intent.setClass(context, CloudviewActivity.class);
				} else {
					intent.setClass(context, MainActivity.class);
				}
				startActivity(intent);

				finish();
				break;
			// Dialog forgot: only a non-empty first field of account 1 leads to CloudviewActivity,
			// tagged with this class's name; otherwise the dialog is just dismissed.
			case 1:
				LocalDatabase dataStore = LocalDatabase.getInstance(context);
				String[] stringArr = dataStore.queryAccount(1);

				if (stringArr != null) {
					String password = stringArr[0];

					// go to Cloudview Activity
					if (password != null && !password.equals("")) {
						Intent it = new Intent(
								context,
								CloudviewActivity.class);
						it.putExtra("TAG",
								VerifyActivity.class.getCanonicalName());
						startActivity(it);

						finish();
					} else {
						verifyDialog.dismiss();
					}

				} else {
					verifyDialog.dismiss();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify);
		context = this;
		passwordHelper = PasswordHelper.getInstance(this.context);
		settings = AppSettings.getInstance(this);
		// 初始化界面
		bindViews();
        bindPasswordListener();

		// 检查输入密码错误次数,超过5次锁定1小时 3600000毫秒 3600秒 60分钟 1小时
		if (settings.getPasswordErrorCount() == 5) {
			if (System.currentTimeMillis() - settings.getPasswordErrorTime() < 3600000) {

                DialogUtils.showAlert(this, R.string.password_error_limit);

			} else {
				settings.setPasswordErrorCount(0);
				settings.setPasswordErrorTime(0);
				settings.flush();
			}
		}

		loginInfo = ConfigManager.getLoginInfo();

		// verifyDialog stays null unless verify mode is 1, which is why onResume, onPause and
		// finish check it for null.
		if (loginInfo.getVerifyMode() == 1)// 1需要验证
		{

			verifyDialog = new PasswordDialog(VerifyActivity.this.context);

			LocalDatabase dataStore = LocalDatabase.getInstance(context);
			String[] stringArr = dataStore.queryAccount(1);
			// Forgot is disabled when account 1 is missing or its first field is null or empty,
			// the same cases in which the forgot message would only dismiss the dialog.
			if (stringArr != null) {
				String password = stringArr[0];
				if (password == null || password.equals("")) {
					verifyDialog.setForgotEnabled(false);
				}
			} else {
				verifyDialog.setForgotEnabled(false);
			}

			verifyDialog.show();

			verifyDialog
					.setOnSuccessListener(new PasswordDialog.OnSuccessListener() {

						@Override
						public void onSuccess() {

							handler.sendEmptyMessage(0);

						}
					});

			verifyDialog
					.setOnForgotListener(new PasswordDialog.OnForgotListener() {

						@Override
						public void onForgot() {
							handler.sendEmptyMessage(1);

						}
					});

		}

	}

	private void bindViews() {
		number0View = (TextView) findViewById(R.id.number_0);
		number1View = (TextView) findViewById(R.id.number_1);
		number2View = (TextView) findViewById(R.id.number_2);
		number3View = (TextView) findViewById(R.id.number_3);
		number4View = (TextView) findViewById(R.id.number_4);
		number5View = (TextView) findViewById(R.id.number_5);
		number6View = (TextView) findViewById(R.id.number_6);
		number7View = (TextView) findViewById(R.id.number_7);
		number8View = (TextView) findViewById(R.id.number_8);
		number9View = (TextView) findViewById(R.id.number_9);

		deleteButton = (ImageView) findViewById(R.id.tv_delete_activity_password);

		passwordBox1 = (PasswordTextView) findViewById(R.id.et_pwd1_activity_verify);
		passwordBox2 = (PasswordTextView) findViewById(R.id.et_pwd2_activity_verify);
		passwordBox3 = (PasswordTextView) findViewById(R.id.et_pwd3_activity_verify);
		passwordBox4 = (PasswordTextView) findViewById(R.id.et_pwd4_activity_verify);

		errorNumView = (TextView) findViewById(R.id.tv_errornum);

		number0View.setOnClickListener(this);
		number1View.setOnClickListener(this);
		number2View.setOnClickListener(this);
		number3View.setOnClickListener(this);
		number4View.setOnClickListener(this);
		number5View.setOnClickListener(this);
		number6View.setOnClickListener(this);
		number7View.setOnClickListener(this);
		number8View.setOnClickListener(this);
		number9View.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
	}

	/**
	 * 绑定输入密码监听
	 */
	private void bindPasswordListener() {
		// Only the fourth box's listener checks the PIN; since setText fills boxes in order, a
		// full entry is checked once the fourth digit lands.
		passwordBox4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				inputPassword = passwordBox1.getTextContent() +
								passwordBox2.getTextContent() +
								passwordBox3.getTextContent() +
								passwordBox4.getTextContent();

				// 检查输入密码错误次数,超过5次锁定1小时 3600000millseconds 1 hour
				if (System.currentTimeMillis() - settings.getPasswordErrorTime() >= 3600000) {
					settings.setPasswordErrorCount(0);
					settings.setPasswordErrorTime(0);
					settings.flush();
				}

				// While locked no comparison is made and the boxes are left as typed.
				if (settings.getPasswordErrorCount() == 5) {
					DialogUtils.showAlert(VerifyActivity.this, R.string.password_error_limit);

					return;
				}

				// Success clears the error count and time, then routes by home mode exactly as
				// handler message 0 does.
				if (inputPassword.equals(settings.getPassword())) {
					// 验证成功,输入错误次数置空
					settings.setPasswordErrorCount(0);
					settings.setPasswordErrorTime(0);
					settings.flush();

					Intent intent = new Intent();
					if (settings.getHomeMode() == -1) {
						intent.setClass(VerifyActivity.this,CloudviewActivity.class);
					} else {
						intent.setClass(VerifyActivity.this, MainActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					errorNumView.setVisibility(View.VISIBLE);
					// The new count is the stored count plus one; the lock check above has already
					// returned at 5, so this reaches at most 5.
					int errorNum = settings.getPasswordErrorCount();
					errorNum++;

					String errorMsg = getResources().getString(R.string.password_error_msg);

					// The message resource's digit 4 is replaced by the tries left: after the
					// second wrong entry errorNum is 2 and 3 is shown.
					errorNumView.setText(errorMsg.replace("4", ((5 - errorNum)+"")));

					// 把错误输入密码的次数写入文件,锁定时间写入文件
					settings.setPasswordErrorCount(errorNum);
					// Each failure restamps the time, so five failures ten minutes apart stay
					// locked until an hour after the fifth.
					settings.setPasswordErrorTime(System.currentTimeMillis());
					settings.flush();

					if (errorNum == 5) {

						DialogUtils.showAlert(VerifyActivity.this, R.string.password_error_limit);
					}

					// Boxes are emptied after every wrong entry so the next four digits start from
					// the first box.
					clearText();
				}
			}
		});
	}

	/**
	 * 清空密码输入框
	 */
	private void clearText() {
		passwordBox1.setTextContent("");
		passwordBox2.setTextContent("");
		passwordBox3.setTextContent("");
		passwordBox4.setTextContent("");
	}

	/**
	 * 删除上一个字符
	 */
	private void deleteLastDigit() {
		// Clears from the fourth box backwards, so the rightmost filled digit goes first; with all
		// boxes empty nothing happens.
		if(!TextUtils.isEmpty(passwordBox4.getTextContent())) {
			passwordBox4.setTextContent("");
		} else if(!TextUtils.isEmpty(passwordBox3.getTextContent())) {
			passwordBox3.setTextContent("");
		} else if(!TextUtils.isEmpty(passwordBox2.getTextContent())) {
			passwordBox2.setTextContent("");
		} else if(!TextUtils.isEmpty(passwordBox1.getTextContent())) {
			passwordBox1.setTextContent("");
		}
	}

	/**
	 * 设置密码框文字
	 */
	private void setText(String text) {
		// Fills the first empty box; when all four are full the digit is dropped.
		if(TextUtils.isEmpty(passwordBox1.getTextContent())) {
			passwordBox1.setTextContent(text);
		} else if(TextUtils.isEmpty(passwordBox2.getTextContent())) {
			passwordBox2.setTextContent(text);
		} else if(TextUtils.isEmpty(passwordBox3.getTextContent())) {
			passwordBox3.setTextContent(text);
		} else if(TextUtils.isEmpty(passwordBox4.getTextContent())) {
			passwordBox4.setTextContent(text);
		}
	}

	/**
	 * 设置点击事件
	 */
	public void onClick(View viewClick) {

		switch (viewClick.getId()) {

		case R.id.number_0:

			number = 0;

			break;

		case R.id.number_1:

			number = 1;

			break;

		case R.id.number_2:

			number = 2;

			break;

		case R.id.number_3:

			number = 3;

			break;

		case R.id.number_4:

			number = 4;

			break;

		case R.id.number_5:

			number = 5;

			break;

		case R.id.number_6:

			number = 6;

			break;

		case R.id.number_7:

			number = 7;

			break;

		case R.id.number_8:

			number = 8;

			break;

		case R.id.number_9:

			number = 9;

			break;

		case R.id.tv_delete_activity_password:

			number = -1;
			deleteLastDigit();
			break;
		}

		// Digits 0 to 9 go to setText; delete has set number to -1 so nothing is added.
		if (number != -1) {
			setText(number + "");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume and pause are forwarded to the dialog only while it is showing.
		if (verifyDialog != null && verifyDialog.isShowing()) {
			verifyDialog.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (verifyDialog != null && verifyDialog.isShowing()) {
			verifyDialog.pause();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Closing the activity also finishes a dialog still on screen.
		if(verifyDialog!=null && verifyDialog.isShowing()) verifyDialog.finish();
	}
}
