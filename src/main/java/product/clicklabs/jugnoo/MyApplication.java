/*
 * Application subclass that stores itself as a static instance in onCreate and sets up the
 * Facebook SDK there. It creates the WalletCore and the Facebook event logger lazily on first
 * request and reports whether a network is connected.
 */
package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import product.clicklabs.jugnoo.wallet.WalletCore;
import production.green.rider.R;

public class MyApplication extends Application {

    private static MyApplication instance;
    private WalletCore walletCore;
    private AppEventsLogger appEventsLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, which Data and JSONParser call, returns this object;
        // before onCreate runs it returns null.
        instance = this;
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public WalletCore getWalletCore() {
        // Created on first use and reused afterwards, so every caller shares one WalletCore and
        // the payment-mode configs set on it.
        if (walletCore == null) {
            walletCore = new WalletCore();
        }
        return walletCore;
    }

    public AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(this);
        }
        return appEventsLogger;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
