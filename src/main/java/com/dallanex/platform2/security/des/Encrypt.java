/*
 * Encrypts and decrypts strings with a DES key built from the DES_KEY system property. The
 * property text is first expanded by puzzleString, and its bytes form the key spec. The public
 * encode and decode convert between UTF-8 text and MIME Base64 ciphertext around the private
 * byte-level cipher calls. Failures are logged rather than thrown: callers get an empty string
 * from encode or null from decode.
 */
package com.dallanex.platform2.security.des;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 加解密工具
 *
 */
public class Encrypt {
  private static Log log = LogFactory.getLog(Encrypt.class);

  private SecretKey key=null;

  /** 密钥取自系统属性 DES_KEY */
  public Encrypt(){
    // Throws NullPointerException with message DES_KEY when the property is not set.
    initKey(Objects.requireNonNull(System.getProperty("DES_KEY"), "DES_KEY"));
  }

  private void initKey(String key) {
    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // getBytes uses the platform default charset. DESKeySpec needs at least 8 bytes and uses the
      // first 8, so 4 single-byte characters already suffice after doubling. A shorter key raises
      // InvalidKeyException, which is only logged and leaves key null, so every later cipher init
      // fails.
      DESKeySpec desKeySpec = new DESKeySpec(puzzleString(key).getBytes());
      this.key = keyFactory.generateSecret(desKeySpec);
    } catch (InvalidKeyException e) {
      log.warn(e.getMessage(),e);
    } catch (NoSuchAlgorithmException e) {
      log.warn(e.getMessage(),e);
    } catch (InvalidKeySpecException e) {
      log.warn(e.getMessage(),e);
    }

  }

  /**
   * 将每个字符的前一字符放在偶数位，后一字符从末尾倒序放置，得到两倍长度的字符串
   */
  private String puzzleString(String str) {
    char[] chars = str.toCharArray();
    char[] newChars = new char[chars.length * 2];
    // Example: "ab" becomes "`cab". Positions 0 and 2 get 'a'-1 and 'b'-1, and positions 3 and 1
    // get 'a'+1 and 'b'+1.
    for (int i = 0; i < chars.length; i++) {
      newChars[i * 2] = preChar(chars[i]);
      newChars[newChars.length - i * 2 - 1] = nextChar(chars[i]);
    }
    return new String(newChars);
  }

  private char nextChar(char c) {
    c++;
    return c;
  }

  private char preChar(char c) {
    c--;
    return c;
  }

  public String encode(String strMing) {
    byte[] byteMi = null;
    byte[] byteMing = null;
    String strMi = "";
    // The MIME encoder splits output into 76-character lines. The MIME decoder used by decode
    // skips those line breaks.
    Base64.Encoder base64en = Base64.getMimeEncoder();
    try {
      byteMing = strMing.getBytes("UTF8");
      byteMi = this.encode(byteMing);
      strMi = base64en.encodeToString(byteMi);
    } catch (Exception e) {
      log.warn(e.getMessage(),e);
    } finally {
      base64en = null;
      byteMing = null;
      byteMi = null;
    }
    // Stays empty when the cipher step failed, because encoding its null result throws and the
    // exception is caught.
    return strMi;
  }

  public String decode(String strMi) {
    Base64.Decoder base64De = Base64.getMimeDecoder();
    byte[] byteMing = null;
    byte[] byteMi = null;
    String strMing = null;
    try {
      byteMi = base64De.decode(strMi);
      byteMing = this.decode(byteMi);
      strMing = new String(byteMing, "UTF8");
    } catch (Exception e) {
      log.warn(e.getMessage(),e);
    } finally {
      base64De = null;
      byteMing = null;
      byteMi = null;
    }
    return strMing;
  }

  private byte[] encode(byte[] byteMing) {
    byte[] byteMi = null;
    Cipher cipher = null;
    try {
      // Mode and padding are the provider defaults for plain "DES", and decode uses the same
      // transformation string so the two match.
      cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byteMi = cipher.doFinal(byteMing);
    } catch (Exception e) {
      log.warn(e.getMessage(),e);
    } finally {
      cipher = null;
    }
    return byteMi;
  }

  private byte[] decode(byte[] byteMi) {
    Cipher cipher;
    byte[] byteFina = null;
    try {
      cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, key);
      byteFina = cipher.doFinal(byteMi);
    } catch (Exception e) {
      log.warn(e.getMessage(),e);
    } finally {
      cipher = null;
    }
    return byteFina;
  }
}
