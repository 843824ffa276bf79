/*
 * A password transformation that shows each character of the source as '*' while keeping the
 * source's length. The masked sequence holds a reference to the source, so later edits change its
 * reported length.
 */
package kpn.soft.dev.kpntunnel.views;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskingTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {
        private final CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        public char charAt(int i) {
            return '*';
        }

        public int length() {
            return source.length();
        }

        public CharSequence subSequence(int i, int i2) {
            return source.subSequence(i, i2);
        }
    }
}
