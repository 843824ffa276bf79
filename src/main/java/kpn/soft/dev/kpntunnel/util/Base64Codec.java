/*
 * Encodes bytes or strings to standard Base64 text with '=' padding and decodes such text back,
 * using hand-written bit shifts. Encoding splits each 3-byte group into four 6-bit values, maps
 * them to A–Z, a–z, 0–9, '+' and '/', then overwrites the unused tail with '='. Decoding turns
 * characters back into 6-bit values in the input array itself, then rebuilds whole 3-byte groups
 * and up to two trailing bytes. Null input yields null for the string methods and for
 * encode(byte[]).
 */
package kpn.soft.dev.kpntunnel.util;

public class Base64Codec {

	public static String encode(String sOriginalString) {
		// Uses the platform default charset, so decode(String) gives the same text back only when
		// it runs with that same charset.
		return Base64Codec.encode(sOriginalString.getBytes());
	}

	public static String encode(byte[] bOriginalString) {
		String encodedString;
		if (bOriginalString == null) {
			encodedString = null;
		} else {
			// Two extra zero bytes let the loop read index+1 and index+2 on a last, partial group
			// without a bounds check; the output is (n+2)/3*4 long, so 1 input byte gives 4
			// characters.
			byte[] extendedByteValues = new byte[bOriginalString.length + 2];
			System.arraycopy(bOriginalString, 0, extendedByteValues, 0,
					bOriginalString.length);
			byte[] base64Values = new byte[extendedByteValues.length / 3 * 4];
			int originalValuesIndex = 0;
			int base64ValuesIndex = 0;
			while (originalValuesIndex < bOriginalString.length) {
				// The masks drop sign-extended bits, since Java bytes above 127 are negative.
				base64Values[base64ValuesIndex] = (byte) ((extendedByteValues[originalValuesIndex] >>> 2) & 0x3f);
				base64Values[base64ValuesIndex + 1] = (byte) (((extendedByteValues[originalValuesIndex] << 4) & 0x3f)
						| ((extendedByteValues[originalValuesIndex + 1] >>> 4) & 0xf));
				base64Values[base64ValuesIndex + 2] = (byte) (((extendedByteValues[originalValuesIndex + 1] << 2) & 0x3f)
						| ((extendedByteValues[originalValuesIndex + 2] >>> 6) & 0x3));
				base64Values[base64ValuesIndex + 3] = (byte) (extendedByteValues[originalValuesIndex + 2] & 0x3f);
				originalValuesIndex += 3;
				base64ValuesIndex += 4;
			}
			for (int i = 0; i < base64Values.length; i++) {
				if (base64Values[i] < 26) {
					base64Values[i] += 'A';
				} else if (base64Values[i] < 52) {
					base64Values[i] += 'a' - 26;
				} else if (base64Values[i] < 62) {
					base64Values[i] += '0' - 52;
				} else if (base64Values[i] < 63) {
					base64Values[i] = '+';
				} else {
					base64Values[i] = '/';
				}
			}
			// Positions past n*4/3 hold only the zero padding and become '='. For 1 byte that is
			// positions 3 and 2 ("QQ=="), for 2 bytes only position 3, and for 3 bytes none.
			for (int i = base64Values.length - 1; i > (bOriginalString.length * 4) / 3; i--) {
				base64Values[i] = '=';
			}
			encodedString = new String(base64Values);
		}
		return encodedString;
	}

	public static String decode(String sEncodedString) {
		String decodedString;
		if (sEncodedString == null) {
			decodedString = null;
		} else {
			byte[] byteValues = sEncodedString.getBytes();
			decodedString = new String(Base64Codec.decode(byteValues));
		}
		return decodedString;
	}

	public static byte[] decode(byte[] base64Values) {
		// The number of trailing '=' sets the output size: "QQ==" gives 2 - 4/4 = 1 byte, and
		// "QUJD" gives 4 - 1 = 3 bytes.
		int lengthWithoutEquals = base64Values.length;
		while (base64Values[lengthWithoutEquals - 1] == '=') {
			lengthWithoutEquals--;
		}
		byte[] originalValues = new byte[lengthWithoutEquals
				- (base64Values.length / 4)];
		// Rewrites the caller's array in place, turning characters into 6-bit values and '=' into
		// 0; bytes outside the alphabet are left as they are.
		for (int i = 0; i < base64Values.length; i++) {
			if (base64Values[i] == '=') {
				base64Values[i] = 0;
			} else if (base64Values[i] == '/') {
				base64Values[i] = 63;
			} else if (base64Values[i] == '+') {
				base64Values[i] = 62;
			} else if (base64Values[i] >= '0' && base64Values[i] <= '9') {
				base64Values[i] += 4;
			} else if (base64Values[i] >= 'a' && base64Values[i] <= 'z') {
				base64Values[i] -= 71;
			} else if (base64Values[i] >= 'A' && base64Values[i] <= 'Z') {
				base64Values[i] -= 'A';
			}
		}
		int originalValuesIndex = 0;
		int base64ValuesIndex = 0;
		// Fills whole 3-byte groups only; the two checks below add the one or two bytes left when
		// the text ended with '==' or '='.
		while (originalValuesIndex < originalValues.length - 2) {
			originalValues[originalValuesIndex] = (byte) (((base64Values[base64ValuesIndex] << 2) & 0xff) | ((base64Values[base64ValuesIndex + 1] >>> 4) & 0x3));
			originalValues[originalValuesIndex + 1] = (byte) (((base64Values[base64ValuesIndex + 1] << 4) & 0xff) | ((base64Values[base64ValuesIndex + 2] >>> 2) & 0xf));
			originalValues[originalValuesIndex + 2] = (byte) (((base64Values[base64ValuesIndex + 2] << 6) & 0xff) | (base64Values[base64ValuesIndex + 3] & 0x3f));
			originalValuesIndex += 3;
			base64ValuesIndex += 4;
		}
		if (originalValuesIndex < originalValues.length) {
			originalValues[originalValuesIndex] = (byte) (((base64Values[base64ValuesIndex] << 2) & 0xff) | ((base64Values[base64ValuesIndex + 1] >>> 4) & 0x3));
			originalValuesIndex++;
		}
		if (originalValuesIndex < originalValues.length) {
			originalValues[originalValuesIndex] = (byte) (((base64Values[base64ValuesIndex + 1] << 4) & 0xff) | ((base64Values[base64ValuesIndex + 2] >>> 2) & 0xf));
			originalValuesIndex++;
		}
		return originalValues;
	}

}
