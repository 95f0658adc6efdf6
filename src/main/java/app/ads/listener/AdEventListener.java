/*
 * Callbacks an ad adapter uses to report loading, display, clicks, closing and bid prices, passing
 * itself.
 */
package app.ads.listener;

import com.jh.adapters.AdsAdapter;

public interface AdEventListener {
    void onShowAd(AdsAdapter adItem);

    /**
     * Failure variant also carries a message string.
     */
    void onReceiveAdFailed(AdsAdapter adItem, String msg);

    void onReceiveAdSuccess(AdsAdapter adItem);

    void onClickAd(AdsAdapter adItem);

    void onCloseAd(AdsAdapter adItem);

    void onBidPrice(AdsAdapter adItem);
}
