package miui.net;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's private miui.net.CloudCoder: the cipher and the request signature
 * of the platform's cloud protocol, done with the JCE. The AES key is the first 16 bytes of the
 * SHA-256 of the key text; the signature is the hex HMAC-SHA1 of "method&urlPrefix&k=v&..." over
 * the parts given.
 */
public class CloudCoder {
	public static Cipher newAESCipher(String securityKey, int mode) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(securityKey.getBytes("UTF-8")), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return cipher;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String generateSignature(String method, String urlPrefix, Map<String, String> params, String securityKey)
			throws Exception {
		StringBuilder text = new StringBuilder();
		if (method != null) {
			text.append(method.toUpperCase());
		}
		if (urlPrefix != null) {
			text.append(text.length() > 0 ? "&" : "").append(urlPrefix);
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(securityKey.getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder sig = new StringBuilder();
		for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
			sig.append(String.format("%02x", b));
		}
		return sig.toString();
	}
}
