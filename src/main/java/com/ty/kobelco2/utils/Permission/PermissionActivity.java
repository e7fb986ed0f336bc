package com.ty.kobelco2.utils.Permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ty.kobelco2.utils.BaseActivity;

/**
 * A screen without a layout that asks for the given permissions and finishes with RESULT_OK
 * when all of them are granted, RESULT_CANCELED otherwise.
 */
public class PermissionActivity extends BaseActivity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The answer arrives in the caller's onActivityResult under requestCode, as RESULT_OK or
     * RESULT_CANCELED.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        // Stored as a String[] extra and read back with getStringArrayExtra.
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "PermissionActivity";
        // A screen recreated while the request is open gets its answer without asking again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with no results and counts as refused.
        int result = grantResults.length > 0 ? RESULT_OK : RESULT_CANCELED;
        // One refusal is enough: GRANTED and DENIED together give RESULT_CANCELED.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        // The result is set before finish so that the caller receives it.
        setResult(result);
        finish();
    }
}
