/*
 * Shows a row of share buttons in a PopupWindow and, on a click, shares the image described by a
 * ShareContent through the matching ShareSDK platform. A click runs share(), which stores the
 * platform in a field, registers the result listener and checks that the client app is installed.
 * It then uses a local file, a downloaded URL or a Bitmap as the image source. Platform callbacks
 * post 0, 1 or -1 to resultHandler, which toasts the outcome and closes the popup. The buttons
 * respond only after setShareContent has been called.
 */
package com.valbevan.vssmobile.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valbevan.vssmobile.AppLabelChecker;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.s3.ImageDownloader;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.DensityUtil;
import com.valbevan.vssmobile.utils.ImageUtil;
import com.valbevan.vssmobile.utils.LogUtils;
import com.valbevan.vssmobile.utils.StringUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Popup with QQ, WeChat, Moments and Facebook buttons. Each instance keeps its own popup and
 * context, so dismiss() and isShowing() act on that instance's popup.
 */
public class ShareDialog {
    /**
     * share pop up
     */
    private PopupWindow popupWindow;

    /**
     * Share Content
     */
    private ShareContent shareContent;

    /**
     * Set by each share() call. checkClientValid and every share helper read this field, so they
     * act on the platform of the latest click.
     */
    private Platform platform;

    /**
     * App Context
     */
    private Context appContext;

    private final TextView qqButton;

    private final TextView wechatButton;

    private final TextView momentsButton;

    private final TextView facebookButton;

    /**
     * Expects a Bitmap in msg.obj and a platform name under "name" in the message data, and passes
     * the bitmap to the matching helper. That helper shares through the platform field, that is,
     * the platform from the latest share() call.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap imageBitmap = (Bitmap) msg.obj;
            String type = msg.getData().getString("name");
            if (type.equals(QQ.NAME)) {
                shareBitmapToQQ(imageBitmap);
            }
            if (type.equals(Wechat.NAME)) {
                shareBitmapToWechat(imageBitmap);
            }
            if (type.equals(WechatMoments.NAME)) {
                shareBitmapToMoments(imageBitmap);
            }
            if (type.equals(Facebook.NAME)) {
                shareBitmapToFacebook(imageBitmap);
            }
        }
    };

    /**
     * Maps result codes to toasts: 0 success, 1 cancel, -1 failure. Each case closes the popup
     * only if it is showing, and any other code is ignored. The Handler() constructor binds it to
     * the Looper of the thread that built the dialog, so codes sent from worker threads are
     * handled there.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(R.string.share_successfull);
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case 1:
                    ToastUtils.showToast(R.string.share_cancel);
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case -1:
                    ToastUtils.showToast(R.string.share_unsuccessful);
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Share Dialog
     *
     * @param context
     */
    public ShareDialog(Context context) {
        LogUtils.i("第三方分享", "");
        appContext = context;
        View popView = LayoutInflater.from(context).inflate(R.layout.share_popupwindow_layout, null);
        // Full-width popup whose height is 80 dp converted to pixels by DensityUtil.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 80.0));

        // With an opaque white background set and outside touches enabled, a tap outside the popup
        // closes it.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        qqButton = (TextView) popView.findViewById(R.id.qq_share);
        wechatButton = (TextView) popView.findViewById(R.id.wechat_share);
        momentsButton = (TextView) popView.findViewById(R.id.wechatmoments_share);
        facebookButton = (TextView) popView.findViewById(R.id.facebook_share);

        // Applies only when AppLabelChecker reports a changed label. Region 0 hides QQ, WeChat and
        // Moments, leaving Facebook, and any other region hides only Facebook. INVISIBLE keeps the
        // hidden buttons' space in the row.
        if (AppLabelChecker.isLabelChanged()) {
            if (AppSettings.getInstance(context).getRegion() == 0) {
                qqButton.setVisibility(View.INVISIBLE);
                wechatButton.setVisibility(View.INVISIBLE);
                momentsButton.setVisibility(View.INVISIBLE);
            } else {
                facebookButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Listeners are attached here rather than in the constructor, so clicks before the first call
     * do nothing. One listener serves all four buttons and dispatches on the view id; calling this
     * again replaces the content.
     */
    public void setShareContent(ShareContent sc) {
        shareContent = sc;
        ShareButtonListener listener = new ShareButtonListener();
        qqButton.setOnClickListener(listener);
        wechatButton.setOnClickListener(listener);
        momentsButton.setOnClickListener(listener);
        facebookButton.setOnClickListener(listener);
    }

    /**
     * AS Drop Down .
     *
     * @param v   is the view AS down
     * @param x   is the X location
     * @param y   is the Y location
     */
    public void showAt(View v, int x, int y) {
        // Anchors the popup below v, shifted by x and y pixels; it is a no-op when there is no
        // popup.
        if (popupWindow != null) {
            popupWindow.showAsDropDown(v, x, y);
        }
    }

    /**
     * Share here
     *
     * @param context
     * @param shareType
     */
    private void share(final Context context, final String shareType) {
        platform = ShareSDK.getPlatform(shareType);

        // Registering before any platform.share call makes that share's callbacks reach
        // resultHandler.
        setActionListener();

        // With the client app missing, checkClientValid shows its own toast; no result code is
        // sent and the popup stays open.
        if (!checkClientValid(context)) {
            return;
        }

        // Any shareType other than 1 returns without sharing and without a result message.
        if (shareContent.shareType == 1) {
            // Path set, URL empty: the file must exist. For example, localImagePath "/x/a.png"
            // with imageUrl "" is checked on disk and then passed through convertPng.
            if (!shareContent.localImagePath.isEmpty() && shareContent.imageUrl.isEmpty()) {  // 状态1  只有路径没有URL
                LogUtils.i("fenxiang", "开始分享  4  状态1  只有路径没有URL");
                String imagePath = shareContent.localImagePath;
                File file = new File(imagePath);
                // A missing or non-regular file sends -1, which shows the failure toast and closes
                // the popup.
                if (!file.exists() || !file.isFile()) {
                    StringUtils.sendMessage(resultHandler, -1);
                    return;
                }

                // Any path containing ".png" anywhere, not only as a suffix, is replaced by the
                // path ImageUtil.convertPng returns.
                if (imagePath.indexOf(".png") != -1) {
                    imagePath = ImageUtil.convertPng(imagePath);
                }

                if (shareType.equals(QQ.NAME)) {
                    shareLocalImageToQQ(imagePath);
                }

                if (shareType.equals(Wechat.NAME)) {
                    shareLocalImageToWechat(imagePath);
                }

                if (shareType.equals(WechatMoments.NAME)) {
                    shareLocalImageToMoments(imagePath);
                }
                if (shareType.equals(Facebook.NAME)) {
                    shareLocalImageToFacebook(imagePath);
                }

            } else if (!shareContent.localImagePath.isEmpty() && !shareContent.imageUrl.isEmpty()) { // 状态分享2 有路径  有URL
                // Path and URL both set: the local file is preferred, and the URL is only
                // downloaded when that file is missing.
                LogUtils.i("fenxiang", "开始分享  4  状态2  有路径  有URL");
                String imagePath = shareContent.localImagePath;
                File file = new File(imagePath);
                if (file.exists() && file.isFile()) {
                    LogUtils.i("fenxiang", "开始分享  5  路径下存在文件,不用下载URL 开始跳转分享");
                    if (imagePath.indexOf(".png") != -1) {
                        imagePath = ImageUtil.convertPng(imagePath);
                    }

                    if (shareType.equals(QQ.NAME)) {
                        shareLocalImageToQQ(imagePath);
                    }

                    if (shareType.equals(Wechat.NAME)) {
                        shareLocalImageToWechat(imagePath);
                    }

                    if (shareType.equals(WechatMoments.NAME)) {
                        shareLocalImageToMoments(imagePath);
                    }
                    if (shareType.equals(Facebook.NAME)) {
                        shareLocalImageToFacebook(imagePath);
                    }
                } else {
                    LogUtils.i("fenxiang", "开始分享  5  路径下不存在文件,开始下载URL");
                    // The download runs on a new thread, and the share helpers below are then
                    // called from that thread too. Results still come back through resultHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageDownloader.downloadBitmap(shareContent.imageUrl);
                            LogUtils.i("fenxiang", "开始分享  6  下载URL结束 ");
                            if (bitmap != null) {
                                // The bitmap is saved under localImagePath, but the path shared is
                                // the one EventImageStore.getImagePath maps it to, checked for
                                // existence again.
                                EventImageStore.saveBitmap(bitmap, shareContent.localImagePath);
                                LogUtils.i("fenxiang", "开始分享  7  保存URL到本地 ");
                                String imagePath = EventImageStore.getImagePath(shareContent.localImagePath);
                                File file = new File(imagePath);
                                if (file.exists() && file.isFile()) {
                                    if (imagePath.indexOf(".png") != -1) {
                                        imagePath = ImageUtil.convertPng(imagePath);
                                    }
                                    LogUtils.i("fenxiang", "开始分享  8  保存URL 本地存在图片 开始跳转分享");

                                    if (shareType.equals(QQ.NAME)) {
                                        shareLocalImageToQQ(imagePath);
                                    }

                                    if (shareType.equals(Wechat.NAME)) {
                                        shareLocalImageToWechat(imagePath);
                                    }

                                    if (shareType.equals(WechatMoments.NAME)) {
                                        shareLocalImageToMoments(imagePath);
                                    }
                                    if (shareType.equals(Facebook.NAME)) {
                                        shareLocalImageToFacebook(imagePath);
                                    }

                                } else {
                                    LogUtils.i("fenxiang", "开始分享  8  保存URL 本地不存在图片 分享失败");
                                    StringUtils.sendMessage(resultHandler, -1);
                                }

                            } else {
                                // A failed download, returned as a null bitmap, sends -1.
                                StringUtils.sendMessage(resultHandler, -1);
                            }
                        }
                    }.start();
                }

            } else {
                // Reached whenever localImagePath is empty, whatever imageUrl holds. A non-empty
                // URL with an empty path is ignored here and only imageBitmap is used.
                if (shareContent.imageBitmap != null) { // 状态3  只有图片
                    LogUtils.i("fenxiang", "开始分享  4  状态3");
                    if (shareType.equals(QQ.NAME)) {
                        shareBitmapToQQ(shareContent.imageBitmap);
                    }

                    if (shareType.equals(Wechat.NAME)) {
                        shareBitmapToWechat(shareContent.imageBitmap);
                    }

                    if (shareType.equals(WechatMoments.NAME)) {
                        shareBitmapToMoments(shareContent.imageBitmap);
                    }
                    if (shareType.equals(Facebook.NAME)) {
                        shareBitmapToFacebook(shareContent.imageBitmap);
                    }

                } else {
                    // No path and no bitmap: sends -1 without touching the platform.
                    StringUtils.sendMessage(resultHandler, -1);
                }
            }
        }
    }

    /**
     * Is Exists the client
     *
     * @param context
     * @return
     */
    private boolean checkClientValid(Context context) {
        // Returns false when the platform's client app is not installed. The matching app name is
        // put into the share_warning string with String.format.
        if (!platform.isClientValid()) {
            LogUtils.i("isClientValid", platform.getName() + "客户端不存在");
            String warning = context.getResources().getString(R.string.share_warning);

            // Names are compared with literal strings. An invalid client whose name is none of
            // these four returns false with no toast.
            if (platform.getName().equals("QQ")) {
                ToastUtils.showText(String.format(warning, context.getResources().getString(R.string.ssdk_qq)));

            } else if (platform.getName().equals("Wechat") || platform.getName().equals("WechatMoments")) {
                ToastUtils.showText(String.format(warning, context.getResources().getString(R.string.ssdk_wechat)));

            } else if (platform.getName().equals("Facebook")) {
                ToastUtils.showText(String.format(warning, context.getResources().getString(R.string.ssdk_facebook)));
            }
            return false;
        }
        return true;
    }

    /**
     * QQ Share
     *
     * @param localImagePath
     */
    private void shareLocalImageToQQ(String localImagePath) {

        // Only the image is passed: none of the helpers set title, text or site fields from
        // ShareContent.
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImagePath(localImagePath);
        platform.share(paramsToShare);

    }

    /**
     * QQ share Bitmap
     *
     * @param imageBitmap
     */
    private void shareBitmapToQQ(Bitmap imageBitmap) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();

        paramsToShare.setImageData(imageBitmap);

        platform.share(paramsToShare);
    }

    /**
     * wechat share
     *
     * @param localImagePath
     */
    private void shareLocalImageToWechat(String localImagePath) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImagePath(localImagePath);
        // WeChat and Moments set share type 2 for both path and bitmap sharing, while QQ and
        // Facebook set no share type.
        paramsToShare.setShareType(2);

        platform.share(paramsToShare);
    }

    /**
     * wechat share
     *
     * @param imageBitmap
     */
    private void shareBitmapToWechat(Bitmap imageBitmap) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();

        paramsToShare.setImageData(imageBitmap);

        paramsToShare.setShareType(2);

        platform.share(paramsToShare);

    }

    /**
     * wechat share moments
     *
     * @param localImagePath
     */

    private void shareLocalImageToMoments(String localImagePath) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImagePath(localImagePath);
        paramsToShare.setShareType(2);
        platform.share(paramsToShare);
    }

    /**
     * wechat share moments
     *
     * @param imageBitmap
     */
    private void shareBitmapToMoments(Bitmap imageBitmap) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImageData(imageBitmap);
        paramsToShare.setShareType(2);
        platform.share(paramsToShare);
    }

    private void shareLocalImageToFacebook(String localImagePath) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImagePath(localImagePath);
        platform.share(paramsToShare);
    }

    private void shareBitmapToFacebook(Bitmap imageBitmap) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams();
        paramsToShare.setImageData(imageBitmap);
        platform.share(paramsToShare);
    }

    /**
     * Maps callbacks to resultHandler codes: 0 complete, -1 error, 1 cancel. Registration runs on
     * the calling thread, before the share starts, and nothing is set when platform is null.
     */
    private void setActionListener() {
        new Thread() {
            @Override
            public void run() {
                if (platform != null) {
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Log.d("ShareLogin", "onComplete ---->  分享成功");
                            LogUtils.i("fenxiang", "开始分享  分享成功");
                            StringUtils.sendMessage(resultHandler, 0);
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {


                            Log.d("ShareLogin", "onError ---->  失败" + throwable.getStackTrace());
                            Log.d("ShareLogin", "onError ---->  失败" + throwable.getMessage());

                            LogUtils.i("fenxiang", "开始分享  分享失败");
                            StringUtils.sendMessage(resultHandler, -1);
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Log.d("ShareLogin", "onCancel ---->  分享取消");
                            LogUtils.i("fenxiang", "开始分享  分享取消");
                            StringUtils.sendMessage(resultHandler, 1);
                        }
                    });
                }
            }
        }.run();
    }

    /**
     * click event
     */
    class ShareButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // shareContent is null here only after setShareContent(null); the click then just
            // closes the popup.
            if (shareContent != null) {
                switch (v.getId()) {
                    case R.id.qq_share:
                        share(appContext, QQ.NAME);
                        break;
                    case R.id.wechat_share:
                        share(appContext, Wechat.NAME);
                        break;
                    case R.id.wechatmoments_share:
                        share(appContext, WechatMoments.NAME);
                        break;
                    case R.id.facebook_share:
                        share(appContext, Facebook.NAME);
                        break;
                }
            } else {
                dismiss();
            }
        }

    }

    /**
     * PopupWindow dismiss
     */
    public void dismiss() {
        // Does nothing when there is no popup or it is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reports false when no popup exists.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }
}
