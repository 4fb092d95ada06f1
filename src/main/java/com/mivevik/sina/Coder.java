/*
 * Computes an HMAC-MD5 over a byte array with a string key and turns the digest into lowercase hex
 * text. main hashes a sample JSON string with a sample key and prints the 32-character result,
 * since an MD5 digest is 16 bytes.
 */
package com.mivevik.sina;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Coder {

	public static final String KEY_MAC = "HmacMD5";

	/**
	 * HMAC加密
	 * 
	 * @param data
	 * @param secret
	 */
	public static byte[] encryptHMAC(byte[] data, String secret)
			throws Exception {

		SecretKey secretKey = new SecretKeySpec(secret.getBytes(), KEY_MAC);
		Mac mac = Mac.getInstance(secretKey.getAlgorithm());
		mac.init(secretKey);

		return mac.doFinal(data);

	}

	public static String byteArrayToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking turns negative bytes into 0 to 255, so -1 becomes 255 and prints as ff.
			// Values below 16 get a leading zero, so 10 prints as 0a, and every byte takes two
			// characters.
			int v = b[i] & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		String data = "{\"somek\":\"somev\"}";
		byte[] result = encryptHMAC(data.getBytes(), "somekey");
		System.out.println(byteArrayToHexString(result));
	}

}
