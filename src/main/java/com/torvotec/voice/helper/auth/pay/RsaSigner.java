/*
 * Signs a string's UTF-8 bytes with an RSA private key given as Base64 PKCS#8 text. It uses
 * SHA256WithRSA when rsa2 is true and SHA1WithRSA otherwise, and returns the signature
 * Base64-encoded. Any exception is printed, and the method returns null.
 */
package com.torvotec.voice.helper.auth.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    private static String algorithmName(boolean rsa2) {
        if (rsa2) {
            return "SHA256WithRSA";
        } else {
            return "SHA1WithRSA";
        }
    }

    public static String sign(String content, String privateKey, boolean rsa2) {
        try {
            // Line breaks inside the key text are tolerated because Base64Codec.decode strips
            // whitespace. Header lines containing '-' make decode return null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(algorithmName(rsa2));

            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));

            byte[] signed = signature.sign();

            String ret = (Base64Codec.encode(signed));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
