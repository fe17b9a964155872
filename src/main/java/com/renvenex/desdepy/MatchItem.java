package com.renvenex.desdepy;

/**
 * Fixture match row for SportsAdapter, type code 4.
 */
class MatchItem implements ListItem {
    final String date, logoUrl, team1, result, team2;

    MatchItem(String date, String logoUrl, String team1, String result, String team2) {
        this.date = date;
        this.logoUrl = logoUrl;
        this.team1 = team1;
        this.result = result;
        this.team2 = team2;
    }

    @Override
    public int getType() {
        return 4;
    }
}
