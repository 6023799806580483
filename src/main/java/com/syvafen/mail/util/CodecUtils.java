/*
 * Gathers stateless helpers: an MD5 hex digest, DES encryption and decryption that round-trip
 * through Base64 text, and a helper that wraps text in an HTML font tag to give a colored Spanned.
 * desEncrypt and desDecrypt must get the same key string, because each rebuilds the DES key from
 * it and both use the same "DES" transformation.
 */
package com.syvafen.mail.util;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CodecUtils {

    /**
     * 返回字符串 MD5 摘要的十六进制形式，失败时返回原字符串
     */
    public static String md5(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            String tmp;
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
                // gives "ff". Byte 10 gives "a", which the loop pads to "0a", so the digest always
                // yields 32 hex characters.
                tmp = Integer.toHexString(0XFF & b);
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the input unchanged, so callers get the plain content instead of an
            // exception.
            return content;
        }
    }

    /**
     * 使用DES加密字符串，结果进行 Base64 编码，失败时返回 null
     */
    public static String desEncrypt(String text, String version) {
        String result = null;
        // DESKeySpec takes the first 8 bytes of the UTF-8 key string and throws if there are
        // fewer. That failure, like any other in this block, lands in the catch and leaves result
        // null.
        try {
            // --- 生成加密key --------------------------------------------------------
            DESKeySpec desKeySpec = new DESKeySpec(version.getBytes("UTF8"));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

            // --- 将字符串转换成字节数组 ------------------------------------------------
            byte[] src = text.getBytes("UTF8");

            // --- 进行加密 --------------------------------------------------------
            Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherByte = cipher.doFinal(src);

            // --- base64 编码 --------------------------------------------------------
            result = android.util.Base64.encodeToString(cipherByte, android.util.Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reverses desEncrypt: it rebuilds the DES key from the same string, Base64-decodes the text
     * and decrypts it. A key under 8 bytes, malformed Base64 or a block or padding error all end
     * in the catch and return null.
     */
    public static String desDecrypt(String cipherText, String version) {
        String result = null;
        try {
            // --- 生成解密key --------------------------------------------------------
            DESKeySpec desKeySpec = new DESKeySpec(version.getBytes("UTF8"));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

            // --- base64 解码 --------------------------------------------------------
            byte[] src = android.util.Base64.decode(cipherText, android.util.Base64.DEFAULT);

            // --- 进行解密 --------------------------------------------------------
            Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] cipherByte = cipher.doFinal(src);
            result = new String(cipherByte);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 对字符串进行着色，返回值可以在 TextView 中直接使用
     */
    public static Spanned colorText(int color, String content) {
        // Without this, StringBuffer would append the text "null" inside the tag.
        if (content == null) {
            content = "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='");
        // Only the red, green and blue channels are used, so alpha is dropped, and each channel is
        // padded to two hex digits. For 0xFF0A80FF, red 10 gives "a" then "0a", green 128 gives
        // "80" and blue 255 gives "ff", so the tag gets "0x0a80ff".
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        sb.append("0x" + red + green + blue);
        sb.append("'>").append(content).append("</font>");

        return Html.fromHtml(sb.toString());
    }

}
