// Plain stand-in for Google Mobile Ads' initialization status (no ad adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
