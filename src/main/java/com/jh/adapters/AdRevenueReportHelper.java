/*
 * Supports revenue reporting for ads served through AppLovin MAX. getReportPid picks the placement
 * ID to report. It takes it straight from the ad, with the zone type appended for some networks,
 * or searches the child platform configs held by AdConfigManager. The is* predicates and
 * needUpRevenue decide from the ad's network name and revenue precision whether its revenue is
 * reported at all.
 */
package com.jh.adapters;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import java.util.Iterator;
import java.util.Map;

import adconfig.AdzInfo;
import adconfig.ChildPlatInfo;
import admanager.AdConfigManager;

public class AdRevenueReportHelper {

    private static final String TYPE_EXACT = "exact";
    private static final String TYPE_UNDEFINED = "undefined";
    private static final String TYPE_ESTIMATED = "estimated";
    private static final String TYPE_DEFINED = "publisher_defined";

    public static String getReportPid(MaxAd ad, AdzInfo adzInfo, boolean isSshb){
        String networkName = ad.getNetworkName();//渠道名
        String networkPlacement =  ad.getNetworkPlacement();//渠道pid
        // Network names are matched by substring, ignoring case, and the first matching branch
        // wins.
        if(networkName.toLowerCase().contains("bidmachine")){
            return getBidMachineReportPid(ad, adzInfo, isSshb);
        }else if (networkName.toLowerCase().contains("amazon")){
            return getAmazonReportPid(ad, adzInfo, isSshb);
        }else if(networkName.toLowerCase().contains("chartboost") ||
                networkName.toLowerCase().contains("ironsource") ||
                networkName.toLowerCase().contains("verve") ||
                 networkName.toLowerCase().contains("hybid")){
            if(!TextUtils.isEmpty(networkPlacement)){
                // For these networks the ad zone type is appended to a non-empty placement, so
                // placement abc with adzType 2 gives abc2; an empty or null placement is returned
                // unchanged.
                return networkPlacement + adzInfo.adzType;
            }else{
                return networkPlacement;
            }
        }else{
            return networkPlacement;
        }
    }

    private static String getBidMachineReportPid(MaxAd ad, AdzInfo adzInfo, boolean isSshb){
        String sPid = "";
        int platId = 0;
        // The parent platform ID to match is 859 when isSshb is set and 760 otherwise; without
        // child configs there is nothing to search and the result is empty.
        if(isSshb){
            //sshb
            platId = 859;
            if (AdConfigManager.getInstance().admobChildConfigs == null){
                return "";
            }
        }else{
            //adup
            platId = 760;
            if (AdConfigManager.getInstance().admobChildConfigs == null){
                return "";
            }
        }
        Iterator iter = AdConfigManager.getInstance().admobChildConfigs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ChildPlatInfo ad_platInfo = (ChildPlatInfo) entry.getValue();
            // Each platform ID matches either exactly or after integer division by 100, so 86905 /
            // 100 gives 869; the config must also belong to the same ad zone.
            if ((ad_platInfo.platformId == 870 || ad_platInfo.platformId / 100 == 870 || ad_platInfo.platformId == 869 || ad_platInfo.platformId / 100 == 869)
                    && ad_platInfo.adzId.equals(adzInfo.adzId)){//能找到自己上报的广告位ID
                //不用标准广告位的映射ID
                if(ad_platInfo.pPlatId == platId || ad_platInfo.pPlatId / 100 == platId){
                    //能找到adup广告位的映射关系
                    if (ad_platInfo.virId.contains(",")) {
                        // Takes the part of virId before the first comma and accepts it only if it
                        // ends with 0 followed by the zone type, such as abc02 for adzType 2.
                        // Otherwise the scan goes on, and an empty string comes back if nothing
                        // fits.
                        String newPid = ad_platInfo.virId.split(",")[0];
                        if (newPid.endsWith("0" + adzInfo.adzType)){
                            sPid = newPid;
                            break;
                        }
                    }
                }
            }
        }
        return sPid;
    }


    private static String getAmazonReportPid(MaxAd ad, AdzInfo adzInfo, boolean isSshb){
        String sPid = "";
        int platId = 0;
        if(isSshb){
            //sshb
            platId = 859;
            if (AdConfigManager.getInstance().admobChildConfigs == null){
                return "";
            }
        }else{
            //adup
            platId = 760;
            if (AdConfigManager.getInstance().admobChildConfigs == null){
                return "";
            }
        }
        Iterator iter = AdConfigManager.getInstance().admobChildConfigs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ChildPlatInfo ad_platInfo = (ChildPlatInfo) entry.getValue();
            // Same search as getBidMachineReportPid but for platform 820, with no zone-type suffix
            // check.
            if ((ad_platInfo.platformId == 820 || ad_platInfo.platformId / 100 == 820)
                    && ad_platInfo.adzId.equals(adzInfo.adzId)){//能找到自己上报的广告位ID
                //不用标准广告位的映射ID
                if(ad_platInfo.pPlatId == platId || ad_platInfo.pPlatId / 100 == platId){
                    //能找到adup广告位的映射关系
                    if (ad_platInfo.virId.contains(",")) {
                        // Uses the second comma-separated part of virId, so a,b gives b, and stops
                        // at the first matching entry.
                        sPid = ad_platInfo.virId.split(",")[1];
                        break;
                    }
                }
            }
        }
        return sPid;
    }

    public static boolean needUpRevenue(MaxAd ad){
        if(ad == null){
            return false;
        }
        // Revenue is reported for exact precision, or for the networks accepted by isFacebook,
        // isAmazon or isAdmob.
        return ad.getRevenuePrecision().equals(TYPE_EXACT) ||
                isFacebook(ad) || isAmazon(ad) ||
                isAdmob(ad);

    }

    public static boolean isAmazon(MaxAd ad){
        if(ad == null){
            return false;
        }
        // Requires publisher_defined precision as well as the network name.
        return ad.getRevenuePrecision().equals(TYPE_DEFINED) &&
                ad.getNetworkName().toLowerCase().contains("amazon");
    }

    public static boolean isFacebook(MaxAd ad){
        if(ad == null){
            return false;
        }
        // Requires estimated precision as well as the network name.
        return  ad.getRevenuePrecision().equals(TYPE_ESTIMATED) &&
                ad.getNetworkName().toLowerCase().contains("facebook");
    }

    public static boolean isAdmob(MaxAd ad){
        if(ad == null){
            return false;
        }

        // Unlike the other two checks, this one does not look at the precision.
        if(ad.getNetworkName().toLowerCase().contains("google")){
            return true;
        }
        return false;
    }

}
