// Stand-in for Google Mobile Ads' InitializationStatus (ad service, not rebuilt); callers only receive it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
