/*
 * Loads the kpncore native library the first time the class is used, and exposes its functions.
 * parseValidate decodes one Base64 native string and picks out a single field.
 */
package kpn.soft.dev.kpntunnel.natives;

import kpn.soft.dev.kpntunnel.util.Base64Codec;

public class KPNCore {

    static {
    	System.loadLibrary("kpncore");
    }

    public static native String about();

    private static native String validate();

    public static String parseValidate(int stt)
    {
        String attr = Base64Codec.decode(validate());
        // The fields are split on '|' and stt is a zero-based index, so an index past the last
        // field throws ArrayIndexOutOfBoundsException.
        return attr.split("\\|")[stt];
    }

    public native static String secretkey301();
    public native static String secretkey303();
}
