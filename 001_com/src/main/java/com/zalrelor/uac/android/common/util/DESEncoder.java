/*
 * Encrypts strings with the JCA "DES" cipher under a key derived from a password, and wraps the
 * results in Base64 text. encode and decode each build a new cipher through createCipher, which
 * turns the password into key bytes with to32Bytes. encB64 and decB64 add the Base64 step on top.
 * Errors are logged and returned as null, or as "" for empty input to the Base64 methods, instead
 * of being thrown.
 */
package com.zalrelor.uac.android.common.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressLint("TrulyRandom")
public class DESEncoder {
	private static final String TAG = "DESEncoder";
	private static Cipher cipher = null;
	
	static {
		try {
			cipher = Cipher.getInstance("DES");
			if (null == cipher) {
				LOG.e(TAG, "get cipher failed");
			}
		} catch (NoSuchPaddingException e) {
			LOG.e(TAG, "get cipher failed(NoSuchPaddingException)", e);
			cipher = null;
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, "get cipher failed(NoSuchAlgorithmException)",e);
			cipher = null;
		}
	}
	
	public static byte[] encode(String plaintext, String key) {
		// Empty or null plaintext returns null without building a cipher.
		if(TextUtils.isEmpty(plaintext)){
			LOG.w(TAG, "[plain:" + plaintext + "] encode failed(illegal parameter)");
			return null;
		}
		// A new cipher per call keeps concurrent calls from sharing cipher state.
		Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
		if (null == cipher) {
			LOG.e(TAG, "create encrypt cipher failed");
			return null;
		}
		try {
			return cipher.doFinal(plaintext.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "encode failed(UnsupportedEncodingException)", e);
		} catch (IllegalBlockSizeException e) {
			LOG.e(TAG, "encode failed(IllegalBlockSizeException)", e);
		} catch (BadPaddingException e) {
			LOG.e(TAG, "encode failed(BadPaddingException)", e);
		} 
		return null;
	}
	
	public static String decode(byte[] ciphertext, String key) {
		// Any failure yields null, including an exception thrown by doFinal.
		if(null==ciphertext || ciphertext.length<=0){
			LOG.w(TAG, "decode failed(illegal parameter)");
			return null;
		}
		Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
		if (null == cipher) {
			LOG.e(TAG, "create decrypt cipher failed while decoding");
			return null;
		}
		try {
			byte[] buffer = cipher.doFinal(ciphertext);
			return new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "decode failed(UnsupportedEncodingException)", e);
		} catch (IllegalBlockSizeException e) {
			LOG.e(TAG, "decode failed(IllegalBlockSizeException)", e);
		} catch (BadPaddingException e) {
			LOG.e(TAG, "decode failed(BadPaddingException)", e);
		} 
		return null;
	}
	
	/**
	 * Empty plain returns "" with no encryption. The declared Exception comes from building the
	 * UTF-8 string.
	 */
	public static String encB64(String plain,String key) throws Exception{
		if(TextUtils.isEmpty(plain)){
			return "";
		}
		byte[] buffer = DESEncoder.encode(plain, key);
		byte[] b64 = Base64.encodeBase64(buffer);
		if(null!=b64){
			return new String(b64,"UTF-8");
		}
		return "";
	}
	
	/**
	 * Can return null, since decode returns null on failure, while empty input gives "".
	 */
	public static String decB64(String cipher,String key) throws Exception{
		if(TextUtils.isEmpty(cipher)){
			return "";
		}
		byte[] buffer = Base64.decodeBase64(cipher.getBytes("UTF-8"));
		return DESEncoder.decode(buffer, key);
	}
	
	/**
	 * DESKeySpec reads only the first 8 bytes of the 32-byte array; for example, password "abc"
	 * gives key bytes "abc00000". Returns null on any of the listed exceptions.
	 */
	private static Cipher createCipher(int opmode, String pwd) {
		Cipher cipher = null;
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(to32Bytes(pwd));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secureKey = keyFactory.generateSecret(desKey);
			cipher = Cipher.getInstance("DES");
			cipher.init(opmode, secureKey, random);
			return cipher;
		} catch (InvalidKeyException e) {
			LOG.e(TAG, "create cipher failed(InvalidKeyException)", e);
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, "create cipher failed(NoSuchAlgorithmException)", e);
		} catch (InvalidKeySpecException e) {
			LOG.e(TAG, "create cipher failed(InvalidKeySpecException)", e);
		} catch (NoSuchPaddingException e) {
			LOG.e(TAG, "create cipher failed(NoSuchPaddingException)", e);
		}
		return null;
	}

	// copies the password bytes over a 32-byte buffer padded with '0'
	private static byte[] to32Bytes(String pwd) {
		byte[] buffer = {
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0',
				'0','0','0','0' };
		try {
			byte[] source = pwd.getBytes("UTF-8");
			// Bytes past index 31 are dropped, so a 40-byte password keeps only its first 32.
			for(int i=0;i<buffer.length && i<source.length;i++){
				buffer[i] = source[i];
			}
			return buffer;
		} catch (Exception e) {
			LOG.e(TAG, "to 32 bytes failed(Exception)", e);
			return buffer;
		}
	}
}
