/*
 * Single callback that hands a listener a list of AuctionItem results from an auction.
 */
package app.auction.listener;

import java.util.List;

import app.ads.auction.model.AuctionItem;

public interface AuctionListener {
    void onAuctionBack(List<AuctionItem> aucitem);

}
