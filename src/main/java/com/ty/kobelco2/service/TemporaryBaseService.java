/*
 * Base for services that, while running, listen for the action com.ty.kobelco2.service.temporary.
 * They turn the int extra under PARAMS into calls on three abstract fetch methods. The receiver is
 * built in the constructor, registered in onCreate and unregistered in onDestroy. Senders put one
 * of REPORT, MYPLAN, STORAGE or ALL under PARAMS. The receiver reads the same key as a literal.
 */
package com.ty.kobelco2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public abstract class TemporaryBaseService extends Service {
    
    public static final String PARAMS = "params";
    public static final int REPORT = 1;//评估报告
    public static final int MYPLAN = 2;//我的计划
    public static final int STORAGE = 3;//仓库
    /**
     * ALL runs the plan, report and storage fetches, in that order.
     */
    public static final int ALL = 4;
    
    private BaseServiceReceiver receiver;
    
    public TemporaryBaseService(){
        receiver = new BaseServiceReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BaseService", "BaseService onCreate");
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ty.kobelco2.service.temporary");
            registerReceiver(receiver, intentFilter);
            Log.i("BaseService", "BaseService registerReceiver success.");
        }catch (Exception e){
            Log.e("BaseService", "BaseService registerReceiver error.", e);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BaseService", "BaseService onDestroy");
        unregisterReceiver(receiver);
    }

    protected abstract void getReport();
    protected abstract void getMyPlan();
    protected abstract void getStorage();
    
    private class BaseServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseService", "BaseService BroadcastReceiver receive anything.");
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey("params")){
                return;
            }
            int type = intent.getIntExtra("params", -1);
            // Values outside 1 to 4 match no case and are ignored. This includes the -1 returned
            // for a params extra that is not an int.
            switch (type){
                case REPORT:
                    getReport();
                    break;
                case MYPLAN:
                    getMyPlan();
                    break;
                case STORAGE:
                    getStorage();
                    break;
                case ALL:
                    getMyPlan();
                    getReport();
                    getStorage();
                    break;
            }
        }
    }

}
