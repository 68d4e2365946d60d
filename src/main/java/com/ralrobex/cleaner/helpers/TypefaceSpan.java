/*
 * Loads the named font from the assets once, in the constructor, and applies it both when text is
 * measured and when it is drawn, so measured widths match the drawn glyphs.
 */
package com.ralrobex.cleaner.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets the typeface of the text it covers to a font of the app's assets, fonts/&lt;name&gt;, both
 * when the text is measured and when it is drawn.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        // Each span loads its own Typeface from fonts/<name>, such as fonts/Roboto-Light.ttf.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }
}
