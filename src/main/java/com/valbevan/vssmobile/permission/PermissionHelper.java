/*
 * Runs runtime-permission prompts for four fixed permissions: storage, location, camera and
 * microphone. checkPermissions builds the list from parallel arrays and drops the granted entries,
 * then shows a grid dialog whose button requests everything still pending with request code 100.
 * The single-request methods narrow pendingPermissions to one item and call the system request
 * directly. Callers drive the later steps: showFirstPermission and showNextPermission walk
 * pendingPermissions through currentIndex, showing a rationale dialog that requests one permission
 * with code 101, and restartPermissionFlow drops granted items and starts that walk again. context
 * is cast to Activity wherever a request or settings screen is started.
 */
package com.valbevan.vssmobile.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.valbevan.vssmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 无论是单个权限还是多个权限都采用dialog形式提示用户及运行时权限请求结果
 * <p>
 * 首次请求权限调用
 *    checkPermissions
 *    requestSinglePermission
 *    requestSinglePermissionWithCode
 *    里的任意一个
 * <p>
 * 显示下一个权限请求
 * showNextPermission()
 */
public class PermissionHelper {

    private Dialog dialog;

    /**
     * permissionIds, permissionIcons and the permissionNames resource array are read by the same
     * index i. buildPermissionList loops over the labels' length, so the resource array can hold
     * at most these four entries.
     */
    private String[] permissionIds = {// 权限名称
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    private int[] permissionIcons = {// 权限图标
            R.drawable.permission_ic_storage,
            R.drawable.permission_ic_location,
            R.drawable.permission_ic_camera,
            R.drawable.permission_ic_micro_phone};

    private String[] permissionLabels; // 权限名字
    private String dialogTitle; // 权限说明Title
    private String dialogMessage; // 权限说明Msg
    private CharSequence appLabel; // app label

    /**
     * -1 means no custom window animation is applied.
     */
    private int animationStyle = -1;// dialog动画样式

    /**
     * One list is shared by every flow, and each request method refills it. findPermission
     * searches only this list, and the grid adapter holds this same list.
     */
    private List<PermissionItem> pendingPermissions; // 存储当前未允许的权限

    /**
     * 标记当前请求的权限
     */
    private int currentIndex = 0;

    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;

        permissionLabels = this.context.getResources().getStringArray(R.array.permissionNames);
        // The app label is resolved once and reused in every dialog text.
        appLabel = this.context.getApplicationInfo().loadLabel(this.context.getPackageManager());
    }

    public PermissionHelper setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /**
     * New PermissionItem objects are created on each call, so earlier removals from
     * pendingPermissions never shrink later builds.
     */
    private List<PermissionItem> buildPermissionList() {
        List<PermissionItem> p = new ArrayList();

        for (int i = 0; i < permissionLabels.length; i++) {
            p.add(new PermissionItem(permissionIds[i], permissionLabels[i], permissionIcons[i]));
        }

        return p;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 检查未授予的权限，有则弹出权限说明dialog
     */
    public void checkPermissions() {
        // Below API 23 (M) permissions are granted at install, so no dialog is shown and the list
        // is left as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // The existing list is cleared rather than replaced, so an adapter already holding it sees
        // the new contents.
        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList<>();
        } else {
            pendingPermissions.clear();
        }

        pendingPermissions.addAll(buildPermissionList());

        // 移除已授予的权限
        ListIterator<PermissionItem> iterator = pendingPermissions.listIterator();
        while (iterator.hasNext()) {
            PermissionItem permission = iterator.next();
            if (hasPermission(context, permission.permission)) {
                iterator.remove();
            }
        }

        // The dialog appears only when at least one of the four permissions is missing.
        if (pendingPermissions.size() > 0) {
            showPermissionDialog();
        }
    }

    /**
     * 直接请求某个权限，不做图片显示
     */
    public void requestSinglePermission(String permission) {

        // findPermission looks only in pendingPermissions, so the full list is built first, the
        // match is taken, and then the list is cut down to that single item.
        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList<>();
        }

        pendingPermissions.clear();
        pendingPermissions.addAll(buildPermissionList());

        PermissionItem currentPermission = findPermission(permission);

        // A permission outside the four built-in ones is not found, and the list is then left
        // empty.
        pendingPermissions.clear();
        if (currentPermission != null) {
            pendingPermissions.add(currentPermission);
        }

        // The system request is sent even when the permission was not among the four. It shares
        // request code 100 with the grid dialog's button.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission}, 100);
    }

    /**
     * Same as requestSinglePermission, except that the caller chooses the request code.
     */
    public void requestSinglePermissionWithCode(String permission, int code) {

        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList<>();
        }

        pendingPermissions.clear();
        pendingPermissions.addAll(buildPermissionList());

        PermissionItem currentPermission = findPermission(permission);

        pendingPermissions.clear();
        if (currentPermission != null) {
            pendingPermissions.add(currentPermission);
        }

        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission}, code);
    }


    /**
     * Checks each pending item against the current grant state. Only restartPermissionFlow calls
     * it.
     */
    private void removeGrantedPermissions() {
        ListIterator<PermissionItem> iterator = pendingPermissions.listIterator();
        while (iterator.hasNext()) {
            PermissionItem permission = iterator.next();
            if (ContextCompat.checkSelfPermission(context, permission.permission) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
    }

    /**
     * 拒绝某个权限时调用
     *
     * @param permissions 被拒绝的权限，取第一个
     */
    public void showGoToSettingsDialog(String[] permissions) {
        // Only permissions[0] is used. An empty array, or a permission not in pendingPermissions
        // (null label lookup), throws inside this try, and the exception is printed, so no dialog
        // appears.
        try {
            PermissionItem deniedPermission = findPermission(permissions[0]);

            String permissionName = deniedPermission.label;

            String title = String.format(context.getString(R.string.permission_title), permissionName);

            // The format receives three arguments: the app label, the permission name, then the
            // app label again.
            String content = String.format(context.getString(R.string.permission_denied_with_naac), appLabel.toString(), permissionName, appLabel.toString());

            String negativeButtonText = context.getString(R.string.permission_reject);
            String positiveButtonText = context.getString(R.string.permission_go_to_setting);

            DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens this app's page in system settings, started with request code 110.
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        ((Activity) context).startActivityForResult(intent, 110);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            showAlertDialog(title, content, negativeButtonText, positiveButtonText, onPositiveButtonClickListener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示下一个权限请求
     */
    public void showNextPermission() {
        // Advances only while another item follows. With 3 pending and currentIndex 1, index 2 is
        // shown. At index 2 nothing happens.
        if (currentIndex < pendingPermissions.size() - 1) {
            showRationaleDialog(pendingPermissions.get(++currentIndex).permission);
        }
    }

    private void showPermissionDialog() {

        String dialogTitle = getDialogTitle();
        // An empty dialogMessage (or dialogTitle, in getDialogTitle) falls back to a string
        // resource formatted with the app label.
        String dialogMessage = TextUtils.isEmpty(this.dialogMessage) ? String.format(context.getString(R.string.permission_dialog_msg), appLabel) : this.dialogMessage;

        PermissionView view = new PermissionView(context);
        // Column count is min(size, 3): 2 pending gives 2 columns, and 4 pending gives 3.
        view.setGridViewColum(pendingPermissions.size() < 3 ? pendingPermissions.size() : 3);
        view.setTitle(dialogTitle);
        view.setMsg(dialogMessage);
        view.setGridViewAdapter(new PermissionAdapter(pendingPermissions, context));
        view.setStyleId(R.style.PermissionDefaultNormalStyle);
        view.setFilterColor(context.getResources().getColor(R.color.permissionColorGreen));
        view.setBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is closed first. Then every item still pending at click time is
                // requested in one call with code 100.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String[] permissionNames = getPermissionNames();

                // 请求权限
                ActivityCompat.requestPermissions((Activity) context, permissionNames, 100);
            }
        });

        // 显示 dialog
        dialog = new Dialog(context);
        // With no title and a transparent window background, only PermissionView's own layout is
        // visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            if (animationStyle != -1)
                dialog.getWindow().setWindowAnimations(animationStyle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back and outside touches are both disabled, so the button is the only way out of this
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    private String[] getPermissionNames() {
        // Names come out in the same order as pendingPermissions.
        String permissionNames[] = new String[pendingPermissions.size()];
        for (int i = 0; i < pendingPermissions.size(); i++) {
            permissionNames[i] = pendingPermissions.get(i).permission;
        }

        return permissionNames;
    }

    /**
     * Linear search by exact permission string. Returns null when no item matches.
     */
    private PermissionItem findPermission(String permission) {
        for (PermissionItem p : pendingPermissions) {
            if (p.permission.equals(permission)) {
                return p;
            }
        }
        return null;
    }

    private void removeItem(PermissionItem permissionItem) {
        // Null and absent items are ignored, so removePermission accepts any string.
        if (permissionItem != null && pendingPermissions.contains(permissionItem)) {
            pendingPermissions.remove(permissionItem);
        }
    }

    /**
     * 移除权限
     */
    public void removePermission(String permission) {
        // Removing an item shifts later items down one place, which changes which item a given
        // currentIndex refers to.
        removeItem(findPermission(permission));
    }


    private String getDialogTitle() {
        return TextUtils.isEmpty(dialogTitle) ? String.format(context.getString(R.string.permission_dialog_title), appLabel) : dialogTitle;
    }

    /**
     * 显示第一个权限
     */
    public void showFirstPermission() {
        // Resets currentIndex, so showNextPermission continues from the first item.
        if (pendingPermissions.size() > 0) {
            // Unlike showNextPermission, this always shows index 0, regardless of the previous
            // currentIndex.
            currentIndex = 0;
            showRationaleDialog(pendingPermissions.get(0).permission);
        }
    }

    private void showRationaleDialog(String permission) {
        PermissionItem currentPermission = findPermission(permission);
        // The permission must be in pendingPermissions, or the null item fails here on .label.
        String permissionName = currentPermission.label;

        String title = String.format(context.getString(R.string.permission_title), permissionName);
        String content = String.format(context.getString(R.string.permission_denied), permissionName, appLabel);

        String negativeButtonText = context.getString(R.string.alertCancel);
        String positiveButtonText = context.getString(R.string.alertOK);

        DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Code 101 tells single rationale requests apart from the grid dialog's code 100.
                requestPermissions(new String[]{permission}, 101);
            }
        };

        showAlertDialog(title, content, negativeButtonText, positiveButtonText, onPositiveButtonClickListener);
    }

    /**
     * 显示带取消和确认按钮的对话框
     */
    private void showAlertDialog(String title, String content, String negativeButtonText, String positiveButtonText, DialogInterface.OnClickListener onPositiveButtonClickListener) {

        // The dialog cannot be cancelled. The negative button only dismisses it, and the positive
        // button runs the caller's action.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(positiveButtonText, onPositiveButtonClickListener)
                .create();
        alertDialog.show();
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        // Throws ClassCastException unless the helper was built with an Activity.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /*
    * 重新启动权限流程
    *
    * */
    public void restartPermissionFlow() {
        // The grid dialog is closed first, so the restarted flow shows only rationale dialogs for
        // permissions still denied.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        removeGrantedPermissions();

        if (pendingPermissions.size() > 0) {
            currentIndex = 0;
            showRationaleDialog(pendingPermissions.get(currentIndex).permission);
        }
    }
}
