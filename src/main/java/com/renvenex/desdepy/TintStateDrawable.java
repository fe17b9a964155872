/*
 * Shows one drawable for every given state set and, on each state change, tints it by multiplying
 * with the color of the first matching set.
 */
package com.renvenex.desdepy;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * Aplica al Drawable un filtro de color según su estado
 */
@SuppressWarnings("WeakerAccess")
class TintStateDrawable extends StateListDrawable {
    private final int[][] stateSets;
    @SuppressWarnings("FieldCanBeLocal")
    private final int[] colors;

    TintStateDrawable(Drawable drawable, int[][] stateSets, int[] colors){
        // Mutating keeps these color filters off other drawables that share its state.
        drawable.mutate();

        this.stateSets = stateSets;
        this.colors = colors;

        for (int[] stateSet : stateSets) {
            addState(stateSet, drawable);
        }
    }

    @Override
    public boolean isStateful(){
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states){
        if(stateSets != null) {
            // colors[i] pairs with stateSets[i] and the first match wins; with no match the filter
            // is cleared.
            for(int i=0; i < stateSets.length; i++){
                if(StateSet.stateSetMatches(stateSets[i], states)){
                    super.setColorFilter(colors[i], PorterDuff.Mode.MULTIPLY);
                    return super.onStateChange(states);
                }
            }
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }
}
