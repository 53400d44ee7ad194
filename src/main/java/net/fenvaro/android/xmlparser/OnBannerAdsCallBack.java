/*
 * Receives banner ad events plus a close-image click. Every method is an empty default, so
 * subclasses override only the events they need.
 */
package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.LoadAdError;

public abstract class OnBannerAdsCallBack {
    public void onCloseImageClick(){
    }

    public void onAdLoaded(){
    }

    public void onAdOpened(){
    }

    public void onAdClosed(){
    }

    public void onAdClicked(){
    }

    public void onAdFailedToLoad(LoadAdError adError){
    }

    public void onAdImpression(){
    }

}
