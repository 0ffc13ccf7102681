/*
 * Wraps the text protocol of IDLOGIKTextProtocol22 in AES encryption. compose lets the parent
 * build the clear message, keeps this class's header and separator in clear text, and replaces the
 * rest with Base64 of AES/CBC ciphertext. decompose decrypts that part before the parent parses
 * it. The key is derived anew on every call and every message uses the one constant IV, so both
 * ends need the same key setting.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.Task;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IDLOGIKCryptProtocol extends IDLOGIKTextProtocol22
{
  
  private static final IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.CRYPT_3_0;
   
  private static final String ALGO = "AES/CBC/PKCS5Padding";
  
  private static final byte[] keyValue = 
      new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L',
          'D', 'E', 'R', '_', 'K', 'E', 'Y', '0' };
  
  private static final byte[] iv = 
      new byte[] { (byte) 0x8F, 0x20, 0x57, 0x54, 0x5F, (byte) 0xEC, 0x0F, 0x4C, 
          (byte) 0x80, (byte) 0xFC, 0x7E, (byte) 0xEC, (byte) 0xAB, 0x55, 0x68, 0x72 };
  
  /**
   * Returns a fresh instance each time; IDLOGIKProtocolVersion.getNewInstance calls this on its
   * cached prototype.
   */
  public IDLOGIKProtocol createNewInstance()
  {
    return new IDLOGIKCryptProtocol();
  }

  /**
   * Encrypt a String with the AES encryption standard, using the key of the setting
   * idlogik.crypt.key or else the built-in key.
   * 
   * @param clearText
   *          - String to encrypt
   * @return String Base64 encoded
   * @throws Exception
   */
  public static String encrypt(final String clearText) throws Exception
  {
    final Key key = generateKey();
    
    // A new Cipher is built on every call, so no cipher state is shared between calls.
    final Cipher c = Cipher.getInstance(ALGO);
    
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    
    c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
    
    // Encrypts UTF-16LE bytes, the same charset decrypt uses to rebuild the text; with PKCS5
    // padding the 6 bytes of "abc" become one 16-byte block, which Base64 turns into 24
    // characters.
    final byte[] encryptedVal = c.doFinal(clearText.getBytes("UTF-16LE"));
    
    return Base64.getEncoder().encodeToString(encryptedVal);
  }

  /**
   * Decrypt a String with the AES encryption standard, using the key of the setting
   * idlogik.crypt.key or else the built-in key.
   * 
   * @param encryptedText
   *          - Base64 encoded String to decrypt
   * @return the decrypted String
   * @throws Exception
   */
  public static String decrypt(final String encryptedText) throws Exception
  {
    final Key key = generateKey();
    
    final Cipher c = Cipher.getInstance(ALGO);
   
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    
    c.init(Cipher.DECRYPT_MODE, key, ivSpec);

    // Malformed Base64 throws here and a padding mismatch throws in doFinal; decompose2String
    // turns either into null.
    final byte[] decodedValue = Base64.getDecoder().decode(encryptedText);

    final byte[] decryptedValue = c.doFinal(decodedValue);
    
    return new String(decryptedValue, "UTF-16LE");
  }

  private static Key generateKey() throws Exception
  {
    final MessageDigest md = MessageDigest.getInstance("SHA-256");
    
    // the setting idlogik.crypt.key replaces the built-in key
    final String key = System.getProperty("idlogik.crypt.key");
    // A set property is hashed as its UTF-8 bytes; when it is unset the built-in key bytes are
    // hashed instead.
    byte[] digest = md.digest(key == null ? keyValue : key.getBytes(StandardCharsets.UTF_8));
    
    // SHA-256 gives 32 bytes; keeping 16 yields an AES-128 key.
    digest = Arrays.copyOf(digest, 16); // use only first 128 bit
    
    return new SecretKeySpec(digest, "AES");
  }

  public String getProtocol()
  {
    return protocol.getProtocol();
  }

  public String getVersion()
  {
    return protocol.getVersion();
  }

  public String getHeader()
  {
    StringBuilder strbHead = new StringBuilder();
    strbHead.append(protocol.getProtocol());
    strbHead.append(block_seperator);
    strbHead.append(protocol.getVersion());

    return strbHead.toString();
  }

  public boolean canRead(String header)
  {
    return super.canRead(header);
  }

  public String compose(Task browserTask)
  {
    return compose(browserTask, false);
  }

  public String compose(Task browserTask, boolean isResultOnly)
  {
    StringBuilder strbHeadAES = new StringBuilder();
    
    // verschlüssle den Klartext
    String clearText = super.compose(browserTask, isResultOnly);

    strbHeadAES.append(getHeader());
    strbHeadAES.append(block_seperator);
    try
    {
      // Skips as many leading characters of the parent's text as the crypt header and separator
      // just appended take up, and encrypts only the rest; any exception, such as text shorter
      // than that prefix, makes compose return null.
      strbHeadAES.append(encrypt(clearText.substring(strbHeadAES.length())));
    }
    catch (Exception e)
    {
      return null;
    }

    return strbHeadAES.toString();
  }

  public String decompose2String(String inputXML)
  {
    String xml = inputXML;

    StringBuilder strbHead = new StringBuilder();

    strbHead.append(getHeader());
    strbHead.append(block_seperator);

    try
    {
      // The prefix is skipped by length without being checked, and the crypt header is put back in
      // front of the decrypted body before parsing; a null input or a decryption failure gives
      // null.
      xml = strbHead.toString() + decrypt(xml.substring(strbHead.length()));
    }
    catch (Exception e)
    {
      return null;
    }

    return xml;
  }

  public Task decompose(String inputXML)
  {
    return super.decompose(decompose2String(inputXML));
  }
}
