/*
 * Builds a strip of three equally weighted image tabs, each followed by a one-pixel divider.
 * Tapping a tab marks only that tab as selected and sends a broadcast whose action the Content
 * flipper listens for to switch pages.
 */
package com.view.flipper;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import phiexpe.ivan.vpn.R;

public class Button extends LinearLayout {

    ImageView tab_1, tab_2, tab_3;
    View view1, view2, view3;

    public Button(final Context context, AttributeSet attrs) {
        super(context, attrs);

        float dpValue = 8;
        float d = getContext().getResources().getDisplayMetrics().density;
        // Converts 8 dp to whole pixels with rounding; at density 2.0 that is (int)(8 * 2.0 + 0.5)
        // = 16.
        int margin = (int) (dpValue * d + 0.5f);

        // Divider params are 1 px wide and full height, inset top and bottom by the margin; one
        // instance is shared by all three dividers.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);
        p.setMargins(0, margin, 0, margin);

        // Zero width with weight 1 makes the three tabs split the leftover width equally.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        buttonLayout.weight = 1;
        buttonLayout.gravity = Gravity.CENTER;

        tab_1 = new ImageView(context);
        tab_1.setImageResource(R.drawable.flipper_1);

        view1 = new View(context);
        view1.setLayoutParams(p);

        tab_1.setLayoutParams(buttonLayout);

        addView(tab_1);
        addView(view1);

        tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is mutually exclusive; tab_2 and tab_3 already exist when a click
                // arrives, because listeners only fire after the constructor has returned.
                v.setSelected(true);
                tab_2.setSelected(false);
                tab_3.setSelected(false);

                Intent intent = new Intent();
                intent.setAction("flipper_1");
                context.sendBroadcast(intent);
            }
        });


        tab_2 = new ImageView(context);
        tab_2.setImageResource(R.drawable.flipper_2);

        view2 = new View(context);
        view2.setLayoutParams(p);

        tab_2.setLayoutParams(buttonLayout);

        addView(tab_2);
        addView(view2);

        tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                tab_1.setSelected(false);
                tab_3.setSelected(false);

                Intent intent = new Intent();
                intent.setAction("flipper_2");
                context.sendBroadcast(intent);
            }
        });


        tab_3 = new ImageView(context);
        tab_3.setImageResource(R.drawable.flipper_3);

        view3 = new View(context);
        view3.setLayoutParams(p);

        tab_3.setLayoutParams(buttonLayout);

        addView(tab_3);
        addView(view3);

        tab_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                tab_1.setSelected(false);
                tab_2.setSelected(false);

                Intent intent = new Intent();
                // The third tab's action is plain "flipper", which Content maps to child index 2.
                intent.setAction("flipper");
                context.sendBroadcast(intent);
            }
        });
    }
}
