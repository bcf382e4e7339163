/*
 * Callback pair that reports an AMapLocation lookup as either success or failure.
 */
package com.elriren.client.impl;

import com.amap.api.location.AMapLocation;

public interface MyLocationListener {
    public void getLocationSuccess(AMapLocation location);

    public void getLocationFail(AMapLocation location);
}
