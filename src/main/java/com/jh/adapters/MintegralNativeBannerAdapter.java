/*
 * Fills a banner slot with a native ad from the com.mbridge SDK. startRequestAd parses the app and
 * unit IDs from the platform config. Once the SDK is initialised, loadBannerAd creates an
 * MBNativeHandler on the UI thread, and its listener takes the first returned campaign and renders
 * it into a NativeBannerView. The rendered view and campaign stay in fields until
 * startShowBannerAd registers them with the handler and adds the view. Load success, failure,
 * impressions and clicks reach the base class through its notify methods.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adconfig.AdzConfig;
import adconfig.PlatConfig;
import adlistener.BannerListener;
import adlog.AdLogger;
import nativebanner.NativeBannerView;

public class MintegralNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 821;
    /**
     * Indices into the comma-separated adIdVals string, which must hold at least
     * ONLINE_CONFIG_SIZE parts: app ID, app key, then unit ID.
     */
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;


    private static final String TAG = "------Mintegral Native Banner ";
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    /**
     * View built by the Builder, kept so requestTimeOut can reach it; the view actually shown is
     * nativeBannerView, set in onRenderSuccess.
     */
    private NativeBannerView mNativeBannerView;
    private NativeBannerView nativeBannerView;


    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Results that arrive after a timeout, or once the Activity is finishing, are dropped
            // without notifying the base class.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (list == null || list.isEmpty()) {
                log("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                notifyRequestAdFail("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                return;
            }
            // Only the first campaign is used; it needs an app name and an image URL, otherwise
            // the request is reported as failed.
            campaign = list.get(0);
            if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                if (TextUtils.isEmpty(campaign.getImageUrl())){
                    notifyRequestAdFail("url is null");
                    return;
                }
                String title = campaign.getAppName();
                String text = campaign.getAppDesc();
                // A missing call-to-action text falls back to a fixed default.
                String cta = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();
                MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                mbAdChoice.setCampaign(campaign);
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                if (mMBNativeHandler != null) {
                    // The handler's request ID is recorded as the creative ID for this ad.
                    String creativeId = mMBNativeHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }

                NativeBannerView.Builder builder = new NativeBannerView.Builder();
                mNativeBannerView = builder.setRenderType(0)
                        .setNativeAdLayout(new RelativeLayout(ctx))
                        .setTitle(title)
                        .setMediaUrl(campaign.getImageUrl())
                        .setDesc(text)
                        .setCtaText(cta)
                        .setAdOptionsView(mbAdChoice)
                        .build(ctx);
                // Success is reported only from the render callback, so a campaign that loads but
                // fails to render counts as a failed request.
                mNativeBannerView.render(new NativeBannerView.RenderListener() {
                    @Override
                    public void onRenderSuccess(NativeBannerView lfNativeBannerView) {
                        log("onRenderSuccess");
                        nativeBannerView = lfNativeBannerView;
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onRenderFail(String s) {
                        log("onRenderFail: " + s);
                        notifyRequestAdFail("onRenderFail");
                    }
                });

            } else {
                log("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                notifyRequestAdFail("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // Impressions and clicks reported by the handler are forwarded as show and click
            // events.
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");

        }
    };

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, AdzConfig adzConfig, PlatConfig platConfig, BannerListener listener) {
        super(viewGroup, context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {//必须重写的方法
        log(" \u5e7f\u544a\u5f00\u59cb");
        // For example, adIdVals a,b,c gives app ID a, app key b and unit ID c; an empty app ID or
        // unit ID aborts the request, while the app key is not checked.
        String[] sz = adPlatConfig.adIdVals.split(",");
        if (sz.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appid = sz[ONLINE_CONFIG_APPID];
        String appkey = sz[ONLINE_CONFIG_APPKEY];
        String unitid = sz[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        // The context is cast to Activity here and in the callbacks, so the adapter needs an
        // Activity context.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            MintegralInitHelper tempUtils = MintegralInitHelper.getInstance();
            // If the SDK is not initialised yet, initialisation starts with the full adIdVals
            // string and this request returns false without loading.
            if (!tempUtils.isInit()) {
                tempUtils.initSDK(ctx, adPlatConfig.adIdVals, null);
                return false;
            }
            loadBannerAd(unitid);
            return true;
        }
        return false;
    }

    /**
     * banner广告
     */
    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Builds the load parameters for the unit with an empty placement ID, one ad and
                // video allowed; each load replaces the previous handler.
                Map<String, Object> nativeParams = MBNativeHandler.getNativeProperties("", unitId);
                nativeParams.put("ad_num", 1);
                nativeParams.put("videoSupport", true);
                mMBNativeHandler = new MBNativeHandler(nativeParams, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();

            }
        });

    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown unless a load has rendered successfully. registerView ties the
                // campaign to the view before it is added full width, with wrapped height,
                // centred.
                if (mMBNativeHandler != null && nativeBannerView != null && campaign != null) {
                    mMBNativeHandler.registerView(nativeBannerView, campaign);
                    RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(nativeBannerView, bannerParam);
                }

            }
        });
    }

    @Override
    public void onFinishClearCache() {

        // Drops the listener, releases and detaches the handler, and forgets the rendered view and
        // campaign, so startShowBannerAd shows nothing until a new load renders; mNativeBannerView
        // is left as is.
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }

        if (nativeBannerView != null) {
            nativeBannerView = null;
        }

        if (campaign != null) {
            campaign = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // Passes the timeout on to the view built in onAdLoaded, if there is one; the listener
            // callbacks check isTimeOut separately.
            mNativeBannerView.setTimeOut();
        }
    }

    private void log(String msg) {
        // Prefixes each debug message with the platform ID and TAG.
        AdLogger.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
