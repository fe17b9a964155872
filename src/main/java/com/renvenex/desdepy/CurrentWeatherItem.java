package com.renvenex.desdepy;

/**
 * Current weather row for WeatherAdapter, type code 0.
 */
class CurrentWeatherItem implements ListItem {
    final String iconUrl, city, temp, desc, detail, date;

    CurrentWeatherItem(String iconUrl, String city, String temp, String desc, String detail, String date) {
        this.iconUrl = iconUrl;
        this.city = city;
        this.temp = temp;
        this.desc = desc;
        this.detail = detail;
        this.date = date;
    }

    @Override
    public int getType() {
        return 0;
    }
}
