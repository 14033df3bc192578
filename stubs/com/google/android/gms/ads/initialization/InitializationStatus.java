// Plain stand-in for Google Mobile Ads' initialization status: no ad adapters here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
