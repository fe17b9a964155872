package com.renvenex.desdepy;

/**
 * Standings row (club and points) for SportsAdapter, type code 1.
 */
class StandingItem implements ListItem {
    final String club, score;
    final boolean hideDivider;

    StandingItem(String club, String score, boolean hideDivider) {
        this.club = club;
        this.score = score;
        this.hideDivider = hideDivider;
    }

    @Override
    public int getType() {
        return 1;
    }
}
