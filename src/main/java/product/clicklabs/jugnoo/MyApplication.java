package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import product.clicklabs.jugnoo.wallet.WalletCore;

public class MyApplication extends Application {

    private static MyApplication instance;
    private WalletCore walletCore;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public WalletCore getWalletCore() {
        if (walletCore == null) {
            walletCore = new WalletCore();
        }
        return walletCore;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
