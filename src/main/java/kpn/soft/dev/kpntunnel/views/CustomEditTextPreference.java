/*
 * An EditTextPreference whose summary shows the current text. When the text is empty, it falls
 * back to the summary it had at construction. setText stores the value and then passes it through
 * setSummary.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class CustomEditTextPreference extends EditTextPreference {

    /**
     * This initializer runs after the superclass constructor, so it captures the summary already
     * set from the XML attributes.
     */
    private CharSequence defaultSummary = getSummary();

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary.toString().isEmpty())
            super.setSummary(defaultSummary);
        else
            super.setSummary(summary);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
