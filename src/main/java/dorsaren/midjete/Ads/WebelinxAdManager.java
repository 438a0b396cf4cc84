package dorsaren.midjete.Ads;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The app's seam to the ad networks, which are not rebuilt here: banners are empty and report
 * that they failed to load, no native ad arrives and no interstitial is shown, so screens close
 * at once.
 */
public class WebelinxAdManager {

    public interface AdManagerListener {
        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onRewardedVideoEnds(String placement, boolean completed);

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();
    }

    /**
     * True while one of the app's screens is in the foreground.
     */
    public static boolean inApp = false;
    private static WebelinxAdManager instance;
    private AdManagerListener listener;

    public WebelinxAdManager(Activity activity, boolean loadInterstitial) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public AdView getBanner(Activity activity) {
        if (listener != null) {
            listener.onBannerFailedToLoad();
        }
        return new AdView(activity);
    }

    public void getNativeAd() {
    }

    public boolean showAd(String placement) {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public void exitApp() {
    }
}
