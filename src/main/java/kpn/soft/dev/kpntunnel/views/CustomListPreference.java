/*
 * A ListPreference whose summary follows the selected item. setValue shows the matching entry
 * label, or the raw value when no entry matches. A null or empty summary becomes an empty string.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary == null || summary.toString().isEmpty())
            super.setSummary("");
        else
            super.setSummary(summary);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // With entries {"Auto"} and entry values {"0"}, setValue("0") makes the summary "Auto".
        CharSequence entry = getEntry();
        if (entry != null)
            setSummary(entry);
        else
            setSummary(value);
    }
}
