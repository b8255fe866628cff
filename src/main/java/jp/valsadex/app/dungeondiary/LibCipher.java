/*
 * Symmetric encryption helpers around javax.crypto with Base64 text transport. The String and byte
 * overloads all funnel into the byte[] encrypt and decrypt. Those hash the key bytes with SHA-256,
 * keep the first 24 bytes as a DESede key for the factory named before the first "/" of the
 * transformation, and run Cipher in one doFinal. encryptKey and decryptKey wrap a value with the
 * class constant key, and decryptByEncodedKey first recovers such a wrapped key, then applies it
 * to Base64 data. Failures return the input unchanged, null, or the fallback key array, depending
 * on where they occur.
 */
package jp.valsadex.app.dungeondiary;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import jp.valsadex.app.dungeondiary.util.util.Base64;
import jp.valsadex.app.dungeondiary.util.util.Base64DecoderException;

public class LibCipher {
	private static final String dummy = "YOUR_KEY_HERE";
	private static final byte[] dummy_key = {0};
	private static final String KEY_DIGEST_ALGORITHM = "SHA-256";

	/**
	 * 空かどうかチェック
	 *
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(final String str) {
		// Both null and "" count as empty; whitespace does not.
		return (str == null || str.length() == 0);
	}

	/**
	 * 暗号化して base64 化したものを返す。
	 *
	 * @param str
	 * @param transformation
	 * @return
	 */
	public static String encryptKey(String str, String transformation) {
		// Encrypts with the class constant dummy as key, pairing with decryptKey.
		return encryptToString(dummy, str, transformation);
	}

	/**
	 * base64 化されたものを復号化したものを返す。
	 *
	 * @param encodedStr
	 * @param transformation
	 * @return
	 */
	public static byte[] decryptKey(final String encodedStr, final String transformation) {
		byte[] ret = dummy_key;
		try {
			// Any failure, including a null encodedStr or a Base64 error, is caught and dummy_key
			// is returned instead.
			ret = decrypt(dummy, Base64.decode(encodedStr.getBytes()), transformation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 文字列を暗号化して base64 化したものを返す。
	 *
	 * @param key
	 * @param str
	 * @param transformation
	 * @return
	 */
	public static String encryptToString(final String key, final String str, final String transformation) {
		// getBytes uses the platform default charset, so both sides must share it for the round
		// trip to match.
		return encryptToString(key, str.getBytes(), transformation);
	}

	public static String encryptToString(final String key, final byte[] byteStr, final String transformation) {
		return encryptToString(key.getBytes(), byteStr, transformation);
	}

	public static String encryptToString(final byte[] byteKey, final byte[] byteStr, final String transformation) {
		return Base64.encode(encrypt(byteKey, byteStr, transformation));
	}

	/**
	 * 暗号化して返す。
	 *
	 * @param key
	 * @param str
	 * @param transformation
	 * @return
	 */
	public static byte[] encrypt(final String key, final String str, final String transformation) {
		return encrypt(key, str.getBytes(), transformation);
	}

	public static byte[] encrypt(final String key, final byte[] byteStr, final String transformation) {
		return encrypt(key.getBytes(), byteStr, transformation);
	}

	public static byte[] encrypt(final byte[] byteKey, final byte[] byteStr, final String transformation) {
		// An empty transformation disables encryption and hands back the input bytes as-is.
		if (isEmpty(transformation)) {
			return byteStr;
		}

		SecretKey secretKey = getSecretKey(byteKey, transformation);
		// getSecretKey returns null when the algorithm or key is rejected, and the data then
		// passes through unencrypted instead of failing.
		if (secretKey == null) {
			return byteStr;
		}

		try {
			Cipher cipher = null;
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(byteStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Reached only after a caught cipher exception, so callers must handle null as well as the
		// pass-through case.
		return null;
	}

	public static byte[] decryptByEncodedKey(final String encodedKey, final byte[] encodedStr, final String transformation) {
		byte[] ret = null;
		try {
			// The key string is itself Base64 ciphertext under the class constant; its decrypted
			// bytes become the key for the data.
			byte[] key = decryptKey(encodedKey, transformation);
			ret = decrypt(key, Base64.decode(encodedStr), transformation);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static byte[] decrypt(final String key, final byte[] byteStr, final String transformation) {
		return decrypt(key.getBytes(), byteStr, transformation);
	}
	/**
	 * 復号化して返す。
	 *
	 * @param byteKey
	 * @param byteStr
	 * @param transformation
	 * @return
	 */
	public static byte[] decrypt(final byte[] byteKey, final byte[] byteStr, final String transformation) {
		if (isEmpty(transformation)) {
			return byteStr;
		}

		SecretKey secretKey = getSecretKey(byteKey, transformation);
		if (secretKey == null) {
			return byteStr;
		}

		try {
			Cipher cipher = null;
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(byteStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static SecretKey getSecretKey(String key, String algorithm) {
		return getSecretKey(key.getBytes(), algorithm);
	}

	private static SecretKey getSecretKey(byte[] byteKey, String algorithm) {
		SecretKey secret = null;
		try {

			MessageDigest md = MessageDigest.getInstance(KEY_DIGEST_ALGORITHM);
			md.update(byteKey);
			byte[] tmp = md.digest();
			// SHA-256 yields 32 bytes and only the first 24 are kept; the same key bytes always
			// derive the same key, which lets decrypt undo encrypt.
			byte[] digest = new byte[24]; // DESede の鍵は 24 バイト
			for (int i = 0; i != 24; ++i) {
				digest[i] = tmp[i];
			}

			// The factory takes the algorithm part of the transformation, e.g. "DESede" of
			// "DESede/ECB/PKCS5Padding". If it is rejected, null is returned and encrypt and
			// decrypt pass data through unchanged.
			SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm.split("/")[0]);

			secret = factory.generateSecret(new DESedeKeySpec(digest));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return secret;
	}
}
