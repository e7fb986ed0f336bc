/*
 * Shows a login-expired dialog that cannot be dismissed with back or an outside tap; its only
 * button opens LoginActivity as a new task and clears the existing one.
 */
package com.ty.kobelco2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ty.kobelco2.login.activity.LoginActivity;

public class Overdue {

    public static void showStopDailog(final Context context){
        // The context must be able to host a window, such as an Activity, for the dialog to show.
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("身份验证失败，请重新登录。");
        mDialog.setMessage("点击确认，重新登录！");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NEW_TASK lets this start from any context, and CLEAR_TASK removes the existing
                // activities so the user cannot go back past the login screen.
                Intent mintent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(mintent);
            }
        });
        AlertDialog create = mDialog.create();
        create.show();
    }
}
