/*
 * Singleton RSA decrypter for base64 ciphertext, using a base64 PKCS#8 private key with PKCS#1
 * padding. The key is rebuilt on each call.
 */
package com.zendania.xjkb.alipay.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 解密：用给定的 base64 PKCS#8 私钥解开 base64 密文，密文长于一块时逐块解密。
 */
public class RSAUtil {

    private static RSAUtil rsaUtil;

    public static RSAUtil getInstance() {
        // Created lazily on first use, without synchronisation.
        if (rsaUtil == null) {
            rsaUtil = new RSAUtil();
        }
        return rsaUtil;
    }

    public String decrypt(String data, String key) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
        RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // The block size is the modulus length in bytes. A 1024-bit key gives (1024+7)/8 = 128, so
        // 300 bytes are split into 128, 128 and 44.
        int block = (privateKey.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += block) {
            // Each block is decrypted separately and the plain pieces are joined in order.
            out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
        }
        // The joined plain bytes are read as UTF-8.
        return new String(out.toByteArray(), "UTF-8");
    }
}
