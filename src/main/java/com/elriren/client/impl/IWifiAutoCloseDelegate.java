package com.elriren.client.impl;

import android.content.Context;

public interface IWifiAutoCloseDelegate {

    /**
     * Gives a chance to initialize something when the service has started.
     */
    void initOnServiceStarted(Context context);

    /**
     * Whether this delegate is usable for the given context.
     */
    boolean isUseful(Context context);

    /**
     * Called when locate success
     */
    void onLocateSuccess(Context context, boolean isInFoucsedCity, boolean isAutoCloseWifi);

    /**
     * Called when locate fail
     */
    void onLocateFail(Context context, int retry, boolean retryOnFail, boolean retryOnStop);

}
