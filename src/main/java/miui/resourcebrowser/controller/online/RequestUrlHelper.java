/*
 * Builds and protects request URLs and their payloads. encryptParameters overwrites each map value
 * with the Base64 of its AES ciphertext under a key made by CloudCoder, and generateSignature
 * signs a key-sorted copy of the parameters. composeUrl appends the parameters as a URL-encoded
 * query. decryptStream reads a whole response as text, Base64-decodes it and AES-decrypts it.
 * Failures are printed and swallowed, so callers get partly encrypted maps, a null signature or
 * the source stream back.
 */
package miui.resourcebrowser.controller.online;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import miui.net.CloudCoder;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestUrlHelper {

    public static void encryptParameters(Map<String, String> params, String securityKey) {
        Cipher encodeCipher = CloudCoder.newAESCipher(securityKey, Cipher.ENCRYPT_MODE);
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                // Each value is replaced under its own key, so the caller's map ends up holding
                // ciphertexts rather than a new map being returned.
                params.put(entry.getKey(),
                        Base64.encodeToString(encodeCipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // An exception ends the loop, so values after the failing entry stay in plain text.
            e.printStackTrace();
        }
    }

    public static String generateSignature(String urlPrefix, Map<String, String> params, String method,
            String securityKey) {
        String sig = null;
        try {
            // The TreeMap copy hands the parameters to the signer in key order, so the caller's
            // map ordering does not affect the signature.
            sig = CloudCoder.generateSignature(method, urlPrefix, new TreeMap<String, String>(params), securityKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    public static String composeUrl(String urlPrefix, Map<String, String> params) {
        StringBuffer url = new StringBuffer(urlPrefix == null ? "" : urlPrefix);
        if (params != null && !params.isEmpty()) {
            url.append(getUrlQueryDelimiter(urlPrefix));
            List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            url.append(URLEncodedUtils.format(paramsList, "UTF-8"));
        }
        return url.toString();
    }

    /**
     * Returns "" for an empty URL, for one already ending in "?", or when URL parsing throws;
     * otherwise "?" if it has no query yet and "&" if it does.
     */
    public static String getUrlQueryDelimiter(String requestUrl) {
        String queryDelimiter = "";
        try {
            if (!TextUtils.isEmpty(requestUrl) && !requestUrl.endsWith("?")) {
                URL url = new URL(requestUrl);
                queryDelimiter = TextUtils.isEmpty(url.getQuery()) ? "?" : "&";
            }
        } catch (Exception e) {
        }
        return queryDelimiter;
    }

    public static InputStream decryptStream(InputStream source, String securityKey) {
        InputStream content = source;
        // With no key or no stream, the source is returned untouched and nothing is read.
        if (!TextUtils.isEmpty(securityKey) && source != null) {
            try {
                String originContent = getContent(source);
                Cipher decodeCipher = CloudCoder.newAESCipher(securityKey, Cipher.DECRYPT_MODE);
                byte[] decoded = decodeCipher.doFinal(Base64.decode(originContent, Base64.NO_WRAP));
                content = new ByteArrayInputStream(decoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;

    }

    /**
     * Reads the stream to its end in 1024-char chunks and joins them into one string.
     */
    public static String getContent(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        char[] buffer = new char[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }
}
