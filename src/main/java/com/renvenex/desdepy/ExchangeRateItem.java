package com.renvenex.desdepy;

/**
 * Exchange rate row for ExchangeRateAdapter, type code 1.
 */
class ExchangeRateItem implements ListItem {
    final String iconUrl, currency, buy, sell;
    final boolean hideDivider;

    ExchangeRateItem(String iconUrl, String currency, String buy, String sell, boolean hideDivider) {
        this.iconUrl = iconUrl;
        this.currency = currency;
        this.buy = buy;
        this.sell = sell;
        this.hideDivider = hideDivider;
    }

    @Override
    public int getType() {
        return 1;
    }
}
