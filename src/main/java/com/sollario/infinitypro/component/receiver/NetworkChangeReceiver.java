/*
 * Turns connectivity-change broadcasts into online or offline callbacks on an assigned listener.
 * The broadcast's no-connectivity extra is checked first. Otherwise a connected Wi-Fi network
 * reports online(true), a connected mobile network reports online(false), and anything else
 * reports offline.
 */
package com.sollario.infinitypro.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollario.infinitypro.component.Listeners;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public Listeners.Listener_NetworkChanged mNetworkListener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try{
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // The extra defaults to false, so a broadcast without it falls through to the
            // per-network checks below.
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if(mNetworkListener != null){
                if(noConnection){
                    mNetworkListener.offline();
                }else if(wifi != null && wifi.isConnected()) {
                    mNetworkListener.online(true);
                }else if(mobile != null && mobile.isConnected()){
                    mNetworkListener.online(false);
                }else{
                    mNetworkListener.offline();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
