package com.vivo.mobilead.base;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.core.BaseAd;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdEventReporter;

/**
 * An ad that has a price: the price and level of its ad, and the win and loss notices of the
 * app's own bidding, sent to the ad server.
 */
public abstract class AdPriceReporter extends BaseAd {
    protected AdData adData;

    public AdPriceReporter(Context context, AdParams adParams) {
        super(context, adParams);
    }

    public int getPrice() {
        return adData == null ? -1 : adData.getPrice();
    }

    public String getPriceLevel() {
        return adData == null ? "" : adData.getPriceLevel();
    }

    public void sendWinNotification(int price) {
        AdEventReporter.reportEvent("win", "requestId", requestId, "positionId", positionId,
                "token", adData == null ? null : adData.getToken(), "price", price);
    }

    public void sendLossNotification(int winPrice, int lossReason, int winnerType, String winner) {
        AdEventReporter.reportEvent("loss", "requestId", requestId, "positionId", positionId,
                "token", adData == null ? null : adData.getToken(), "winPrice", winPrice,
                "lossReason", lossReason, "winnerType", winnerType, "winner", winner);
    }
}
