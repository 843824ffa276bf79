/*
 * An EditTextPreference for secret text. setText stores the value unchanged, but the summary shows
 * only NetUtils.maskString of it. An empty value brings back the summary captured at construction.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import kpn.soft.dev.kpntunnel.util.NetUtils;

public class CustomPasswordEditTextPreference extends EditTextPreference {

    private CharSequence defaultSummary = getSummary();

    public CustomPasswordEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public CustomPasswordEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary.toString().isEmpty())
            super.setSummary(defaultSummary);
        else
            super.setSummary(NetUtils.maskString(summary.toString()));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
