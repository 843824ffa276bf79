/*
 * A CardView whose three constructors all end in applyStyle, so cards built in code and cards
 * inflated from layouts get the same padding, elevation and corner radius.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import kpn.soft.dev.kpntunnel.App;

public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);
        applyStyle();
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    private void applyStyle()
    {
        // The cast to int drops any fraction, because content padding takes whole pixels.
        int padding = (int)App.dpToPixels(10f);

        setContentPadding(padding, padding, padding, padding);
        setCardElevation(App.dpToPixels(5f));
        setRadius(App.dpToPixels(5f));
        setMaxCardElevation(App.dpToPixels(5f));
        // Compat padding reserves room for the shadow inside the card bounds, so the elevation set
        // above is not clipped.
        setUseCompatPadding(true);
    }
}
