package com.renvenex.desdepy;

/**
 * Horoscope row for HoroscopeAdapter, which has a single row kind.
 */
class HoroscopeItem implements ListItem {
    final String sign, detail, date, imageUrl;

    HoroscopeItem(String sign, String detail, String date, String imageUrl) {
        this.sign = sign;
        this.detail = detail;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    @Override
    public int getType() {
        return 0;
    }
}
