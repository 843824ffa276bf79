package kpn.soft.dev.kpntunnel.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * 这是加密解密类，采用Base64以及PBE.
 *
 */
public class PbeCipher {
	private final String charsetName = "utf-8";
	private char[] password = null;
	// PBEWithMD5AndDES needs an 8-byte salt
	private final byte[] salt = "SALT0000".getBytes();

	public PbeCipher(String pass)
	{
		password =  pass.toCharArray();
	}

	/**
	 * Encrypts a string with PBE.
	 * 
	 * @param clear
	 *            the clear string
	 * @return the encrypted string
	 * @throws UnsupportedEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchPaddingException 
	 */
	public String encrypt(String clear) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte [] clearBytes;

		if ( clear != null )
			clearBytes = clear.getBytes(charsetName);
		else
			clearBytes = new byte[]{};

		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");

		SecretKey secretKey = factory.generateSecret(new PBEKeySpec(password));
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(salt, 20);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeParameterSpec);
		byte [] encrypted = cipher.doFinal(clearBytes);

		byte [] encoded = Base64.encode(encrypted, Base64.NO_WRAP);
		return new String(encoded, charsetName);
	}

	/**
	 * Decrypts a string with PBE.
	 * 
	 * @param encrypted
	 *            the encrypted string
	 * @return the decrypted string
	 * @throws UnsupportedEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchPaddingException 
	 */
	public String decrypt(String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte [] encryptedBytes;
		if ( encrypted != null )
			encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
		else
			encryptedBytes= new byte[]{};

		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey secretKey = factory.generateSecret(new PBEKeySpec(password));
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(salt, 20);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, pbeParameterSpec);
		byte [] decrypted  = cipher.doFinal(encryptedBytes);

		return new String(decrypted,charsetName);
	}

}
