/*
 * Text span that indents the first lines of a paragraph. Android's text layout asks
 * getLeadingMarginLineCount how many lines count as first, gives those lines the margin and the
 * rest none. Nothing is drawn in the margin.
 */
package com.renvenex.desdepy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

//////////////////////////////////////////////////////////////////////////////////////////////////
/*
 * Aplica una sangría a las primeras líneas de un párrafo.
 */
//////////////////////////////////////////////////////////////////////////////////////////////////

class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2   {

    private int margin;
    private int lineCount;

    /**
     * Arguments are the line count, then the margin in pixels. For example, IndentSpan(2, 40)
     * indents lines one and two by 40 and later lines by 0.
     */
    IndentSpan (int lineCount, int margin) {
        this.margin    = margin;
        this.lineCount = lineCount;
        } // IndentSpan (int lineCount, int margin)


    @Override
    public int getLeadingMarginLineCount () {
        return lineCount;
        } // getLeadingMarginLineCount
        

    @Override
    public int getLeadingMargin (boolean first) {
        if (first)
            return margin;
        else
            return 0;
        } // getLeadingMargin


    @Override
    public void drawLeadingMargin (Canvas c, Paint p, int x, int dir, int top,
                                   int baseline, int bottom, CharSequence text, int start, int end,
                                   boolean first, Layout layout) {
        // Nothing.
        } // drawLeadingMargin


    } // class IndentSpan
