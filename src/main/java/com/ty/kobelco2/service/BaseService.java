/*
 * Base for services that, while running, listen for the broadcast action com.ty.kobelco2.service
 * and pass an integer command from it to the subclass. The receiver is made in the constructor,
 * registered in onCreate and unregistered in onDestroy, so the same instance serves both calls.
 */
package com.ty.kobelco2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public abstract class BaseService extends Service {

    private BaseServiceReceiver receiver;
    
    public BaseService(){
        receiver = new BaseServiceReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BaseService", "BaseService onCreate");
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ty.kobelco2.service");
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

    /**
     * Called from the receiver on the main thread, because registerReceiver is given no handler.
     * type is the int stored under "params".
     */
    protected abstract void doAction(int type);
    
    private class BaseServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseService", "BaseService BroadcastReceiver receive anything.");
            Bundle bundle = intent.getExtras();
            // Broadcasts with no extras, or with no params key, are ignored. A params value that
            // is not an int reaches doAction as -1.
            if (bundle == null || !bundle.containsKey("params")){
                return;
            }
            int type = intent.getIntExtra("params", -1);
            doAction(type);
        }
    }

}
