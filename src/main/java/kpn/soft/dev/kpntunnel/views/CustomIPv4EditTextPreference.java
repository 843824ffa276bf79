/*
 * An EditTextPreference that accepts only text that NetUtils.isIpv4Address approves. An invalid
 * entry shows a message through App.showMessage. The preference then stores and displays the
 * summary captured at construction instead. So the stored text is either an address that passed
 * the check or that default. An empty summary also falls back to the default.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.NetUtils;

public class CustomIPv4EditTextPreference extends EditTextPreference {

    /**
     * This is captured after the superclass constructor has applied the XML attributes. It serves
     * both as the fallback summary and as the value stored in place of a rejected address.
     */
    private CharSequence defaultSummary = getSummary();

    public CustomIPv4EditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public CustomIPv4EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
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
        boolean valid = NetUtils.isIpv4Address(text);
        CharSequence finalText;
        if (valid) finalText = text;
        else finalText = defaultSummary;
        if (!valid)
        {
            App.showMessage(null, text + " is invalid IPv4 address");
        }
        // String.valueOf turns the CharSequence fallback into the String that setText requires.
        super.setText(String.valueOf(finalText));
        setSummary(finalText);
    }
}
