// Stand-in for the ad SDK's native ad (not served, ads are not rebuilt): the assets the lists
// show. No ad network delivers one here.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();
}
