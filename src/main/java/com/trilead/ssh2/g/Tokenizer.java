/*
 * Separators are counted first, so the array has one more slot than there are separators; for
 * example, "a,,b," with ',' yields "a", "", "b" and "".
 */
package com.trilead.ssh2.g;

/**
 * Splits a string at every occurrence of the given character, keeping empty fields.
 */
public class Tokenizer
{
	public static String[] parseTokens(String str, char token) 
	{
		int idx = 0;
		int i = 0;
		int k = 0;
		int mx = 1;
		
		// count how many tokens

		for (i = 0; i < str.length(); i++)
			if (str.charAt(i) == token)
				mx++;

		String res[] = new String[mx];

		int slen = str.length();

		for (i = 0; i < mx; i++)
		{
			if (idx >= slen)
			{
				res[i] = "";
			}
			else
			{
				k = str.indexOf(token, idx);
				if (k == -1)
					k = slen;
				res[i] = str.substring(idx, k);
				idx = k + 1;
			}
		}

		return res;
	}
}
