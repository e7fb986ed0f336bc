/*
 * Runtime permission helper for storage, phone state and coarse location.
 * checkAndRequestPermissions finds missing permissions, records in permissionSet the ones this
 * instance has asked for, and requests the whole list with REQUEST_CODE. The activity forwards its
 * result to onRequestPermissionsResult, which shows the settings dialog on the first denial. Below
 * API 23 every check reports granted, so nothing is requested.
 */
package com.ty.kobelco2.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissUtils {

    /**
     * Request code that onRequestPermissionsResult handles; results with any other code are
     * treated as success.
     */
    public static final int REQUEST_CODE=1001;
    public static final int REQUEST_CAMERA_CODE=13;

    private List<String> needPermissions;
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    /**
     * Permissions this instance has already requested; checkAndRequestPermissions uses it to tell
     * a first denial from a permanent refusal. It lives only as long as the instance.
     */
    private Set<String> permissionSet = new HashSet<String>();

    public Set<String> getPermissionSet() {
        return permissionSet;
    }

    /**
     * 检查并请求权限，如果有未授权的权限，就先请求权限
     * @param context
     * @return true：如果有没授权过的权限，还没检测完，需要先请求权限。否则就是全部检测到位，且都已经授权过
     */
    public boolean checkAndRequestPermissions(Activity context) {
        // Becomes true when any permission is missing. For example, on a first call with only
        // storage denied, storage is recorded, all three are requested, and the method returns
        // true.
        boolean hasPermission=false;
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {

		        // On API 23+, a permission already requested here that is denied with no rationale
		        // to show is treated as permanently refused, so the user is sent to the settings
		        // dialog and checking stops immediately. One never requested is asked for below.
		        if(Build.VERSION.SDK_INT >=23 && permissionSet.contains(permission) && !context.shouldShowRequestPermissionRationale(permission)){
                    showPermissDialog(context);
                    return true;
                }
                if(!permissionSet.contains(permission)) {
                    permissionSet.add(permission);
                }
                hasPermission=true;
            }
        }
        if(hasPermission) {
            // The full array is requested, including ones already granted; granted ones come back
            // as granted in the result.
            requestPermissions(context,permissions);
        }
        return hasPermission;
    }

    /**
     * 检测本应用所有权限是否都有了
     * @param context
     * @return true：如果有权限，false：有权限没有通过
     */
    public boolean checkPermissions(Context context) {
        // Checks all three permissions without stopping early and returns true only if none is
        // missing.
        boolean hasPermission=true;
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                hasPermission=false;
            }
        }
        return hasPermission;
    }

    /**
     * 检测该权限有没有获得到授权
     * @param permission 需要请求的权限
     * @return true：已经有权限 false:没有权限
     */
    public boolean checkPermission(Context context, String permission) {
        boolean hasPermission = true;
        // Below API 23 permissions are granted at install time, so the method reports true there.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.e("permission-->","PERMISSION_GRANTED   "+context.checkSelfPermission(permission));
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * 动态申请权限
     */
    @TargetApi(23)
    public void requestPermissions(Activity context, String[] permissions) {
        // Calls an API 23 method directly; callers must check the SDK level first.
        context.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * 动态申请权限
     */
    @TargetApi(23)
    public void requestPermissions(Activity context, String[] permissions,int REQUEST_CODE) {
        context.requestPermissions(permissions, REQUEST_CODE);
    }

    public void requestPermissions(Activity context) {
        requestPermissions(context,permissions);
    }

    /**
     * Android6.0之后需要动态申请权限
     * @param requestCode 请求码
     * @return 是否所有的权限都通过了
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean onRequestPermissionsResult(Activity context,int requestCode, String[] permissions, int[] grantResults,RequestPermissionCallBack callback){
        // Only results for REQUEST_CODE are examined. An empty grantResults, as when the request
        // is interrupted, also yields true.
        if (REQUEST_CODE == requestCode) {
            boolean isAll=true;
            for (int i=0;i<grantResults.length;i++) {
                // Stops at the first denied entry, logs it and shows the settings dialog once,
                // even when several permissions were denied.
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isAll=false;
                    Log.i("permission--->", permissions[i] + "   是否" + grantResults[i]);
                    showPermissDialog(context);
                    break;
                }
            }

            return isAll;

        }
        return true;
    }

    /**
     * 显示提示对话框
     * @param context
     */
    private void showPermissDialog(final Activity context) {
        // The dialog offers two ways out: opening the app's settings page, or ending the process.
        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage("必要权限已被禁止，影响程序正常运行，请前往 “设置” 手动开启");
        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                gotoSettings(context);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the whole process at once, without the normal activity
                // shutdown.
                System.exit(0);
            }
        });
        android.app.AlertDialog permissDialog = builder.create();
        permissDialog.show();
    }

    /**
     * 跳转到系统权限设置api
     * @param context
     */
    public void gotoSettings(Context context){
        // Opens the system details page for this package, where the user can switch permissions
        // on; NEW_TASK lets a non-activity context start it.
        Intent intent=new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public interface RequestPermissionCallBack{

        void handlePermissCallBack();
    }
}
