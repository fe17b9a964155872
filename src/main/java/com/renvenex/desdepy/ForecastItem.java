package com.renvenex.desdepy;

/**
 * Forecast day row for WeatherAdapter, type code 2.
 */
class ForecastItem implements ListItem {
    final String day, iconUrl, max, min;
    final boolean hideDivider;

    ForecastItem(String day, String iconUrl, String max, String min, boolean hideDivider) {
        this.day = day;
        this.iconUrl = iconUrl;
        this.max = max;
        this.min = min;
        this.hideDivider = hideDivider;
    }

    @Override
    public int getType() {
        return 2;
    }
}
