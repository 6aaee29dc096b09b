/*
 * Encrypts a string with the embedded public key using RSA/ECB/PKCS1Padding and returns Base64
 * text. getPublicKey decodes the Base64 key into an X.509 public key on every call. encrypt splits
 * the input bytes into blocks, because one RSA operation accepts only limited input.
 */
package cn.selvanix.miniaide.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RsaUtils {

    // 最大加密分段长度
    private final static int MAX_ENCRYPT_BLOCK = 117;

    // 公钥
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgy5fBdvCh9IJzxH37RDrE+7aW/fcG/MIFUtPDzjYYPQSJ0UjEC7OjM+lX7oK4TzBICePZdP7SWjcSDnHy729lxdrQHBecOr10P/uQ8EnFP2VvjxPEv6mNcDRglf8EiPMeD0OXeaxUPRdhvD5ftZu0n1V/+taEBOWMCGFUpf5HAwIDAQAB";

    // 获取公钥
    public static PublicKey getPublicKey() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] decodedKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
        return  keyFactory.generatePublic(keySpec);
    }
    // 使用公钥分段加密数据
    public static String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        // The string is encoded with the platform default charset. A 300-byte input is encrypted
        // as blocks of 117, 117 and 66 bytes, and each doFinal output is appended in turn. Empty
        // input skips the loop and yields an empty string.
        int inputLen = str.getBytes().length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while ((inputLen - offSet) > 0){
            if ((inputLen - offSet) > MAX_ENCRYPT_BLOCK){
                cache = cipher.doFinal(str.getBytes(), offSet, MAX_ENCRYPT_BLOCK);
            }else {
                cache = cipher.doFinal(str.getBytes(), offSet, (inputLen - offSet));
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        // Base64.DEFAULT inserts line breaks into long output and ends it with a newline.
        return new String(Base64.encode(encryptedData, Base64.DEFAULT));
    }
}
