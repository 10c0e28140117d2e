/*
 * Stand-in for the TopOn SDK (com.anythink.core.api), which no registry here serves. Only the members
 * this SDK calls. See ATRewardVideoAd.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final Double publisherRevenue;
    private final String currency;

    public ATAdInfo(Double publisherRevenue, String currency) {
        this.publisherRevenue = publisherRevenue;
        this.currency = currency;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }

    public String getCurrency() {
        return currency;
    }
}
