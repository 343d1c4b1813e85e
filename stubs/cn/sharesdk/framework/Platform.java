/*
 * Stand-in for the share and sign-in service's SDK (ShareSDK), which is not served: a plain
 * replacement that lets the app's code run.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * A share and sign-in platform. Its client counts as installed when the client app's package is
 * installed. Sign-in completes only for a user that a test's own call to authorize() let in.
 */
public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		String imagePath;
		Bitmap imageData;
		int shareType;

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();
	private PlatformDb authorized;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String clientPackage() {
		if (name.equals("QQ")) {
			return "com.tencent.mobileqq";
		} else if (name.startsWith("Wechat")) {
			return "com.tencent.mm";
		}
		return "com.facebook.katana";
	}

	public boolean isClientValid() {
		try {
			MobSDK.getContext().getPackageManager().getPackageInfo(clientPackage(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return !db.token.isEmpty();
	}

	public void removeAccount(boolean removeCookie) {
		db = new PlatformDb();
	}

	/** The user that will accept this platform's sign-in page. Only tests call it. */
	public void authorize(String token, String userId, String userName, String userIcon) {
		authorized = new PlatformDb();
		authorized.token = token;
		authorized.userId = userId;
		authorized.userName = userName;
		authorized.userIcon = userIcon;
	}

	/** Signs in and reports the user, or an error when no user accepts the sign-in. */
	public void showUser(String account) {
		if (authorized == null) {
			report(-1, new Throwable(name + ": sign-in refused"));
		} else {
			db = authorized;
			report(ACTION_USER_INFOR, null);
		}
	}

	/** Hands the image to the client app and reports the share complete. */
	public void share(ShareParams params) {
		try {
			Context context = MobSDK.getContext();
			String path = params.imagePath;
			if (path == null) {
				File file = new File(context.getCacheDir(), "share.jpg");
				FileOutputStream out = new FileOutputStream(file);
				params.imageData.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				path = file.getPath();
			}
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(clientPackage()).setType("image/*")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			report(ACTION_SHARE, null);
		} catch (Exception e) {
			report(-1, e);
		}
	}

	private void report(final int action, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (action == -1) {
					listener.onError(Platform.this, ACTION_USER_INFOR, error);
				} else {
					listener.onComplete(Platform.this, action, new HashMap<String, Object>());
				}
			}
		});
	}
}
