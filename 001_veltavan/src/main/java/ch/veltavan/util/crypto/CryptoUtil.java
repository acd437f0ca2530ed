/*
 * Encrypts and decrypts strings with one AES key, which is read once from a classpath resource
 * next to this class when the class initializes. encrypt turns the UTF-8 bytes of the text into
 * Base64 ciphertext, and decrypt reverses those steps. decrypt sends input that starts with a
 * backslash to the nested LegacyUnicodeDecryptor instead, which works on unicode-escaped text
 * through ISO-8859-1. Every call gets a new Cipher from initCipher. encrypt wraps any failure in a
 * checked exception, while decrypt logs or swallows failures and returns its input unchanged.
 */
package ch.veltavan.util.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.translate.UnicodeUnescaper;
import org.apache.log4j.Logger;

public class CryptoUtil
{
  private static final Logger LOGGER = Logger.getLogger(CryptoUtil.class);

  private static final Charset CHARSET = StandardCharsets.UTF_8;

  /**
   * Assigned once in the static block below. If the resource cannot be read, class initialization
   * fails, and every later use of CryptoUtil fails too.
   */
  private static final SecretKey KEY;
  static
  {
    try (InputStream in = CryptoUtil.class.getResourceAsStream("AES.key"))
    {
      KEY = readKey(in);
    }
    catch (IOException ex)
    {
      // readKey wraps its own failures in RuntimeException, so the only IOException left here
      // comes from closing the stream.
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Expects the stream to hold exactly one serialized SecretKeySpec. Any other object type falls
   * through to the final throw. Stream or deserialization errors, including a null stream when the
   * resource is missing, are rethrown as RuntimeException.
   */
  private static SecretKey readKey(InputStream stream)
  {
    try { try (ObjectInputStream ois = new ObjectInputStream(stream)){
      Object key = ois.readObject();
      if (key instanceof SecretKeySpec)
      {
        return (SecretKeySpec) key;
      }
    }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    throw new RuntimeException("Could not read object");
  }

  public static String encrypt(String clearText) throws EncryptionFailedException
  {
    // Null and empty input pass through unchanged, so encrypt(null) is null and encrypt("") is "".
    // decrypt does the same, so these values round-trip.
    if (clearText == null || clearText.isEmpty())
    {
      return clearText;
    }

    try
    {
      Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
      // The whole text is encrypted in one doFinal call. The result is Base64-encoded so it can be
      // stored as a string, and decrypt's non-backslash branch undoes exactly these two steps.
      byte[] crypted = cipher.doFinal(clearText.getBytes(CHARSET));
      return Base64.getEncoder().encodeToString(crypted);
    }
    catch (Exception ex)
    {
      // This also catches CipherInitializationException, so callers only ever see
      // EncryptionFailedException, with the real failure as its cause.
      throw new EncryptionFailedException("String could not be encrypted", ex);
    }
  }

  public static final class EncryptionFailedException extends Exception
  {
    public EncryptionFailedException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static String decrypt(String encryptedText)
  {
    if (encryptedText == null || encryptedText.isEmpty())
    {
      return encryptedText;
    }

    try
    {
      Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
      // Only a leading backslash, as in a unicode escape sequence, selects the escaped branch.
      // Every other input is treated as Base64.
      if (encryptedText.startsWith("\\"))
      {
        return new LegacyUnicodeDecryptor(cipher).decrypt(encryptedText);
      }
      else
      {
        // The Base64 decoder throws IllegalArgumentException for characters outside its alphabet.
        // The escaped branch throws the same exception from saveUnicodeUnEscape. Both end in the
        // catch below, which returns the input as it was.
        byte[] bytes = Base64.getDecoder().decode(encryptedText);
        byte[] unencrypted = cipher.doFinal(bytes);
        return new String(unencrypted, CHARSET);
      }
    }
    catch (IllegalArgumentException ignore)
    {
      // input was most likely not encrypted
      return encryptedText;
    }
    catch (CipherInitializationException ex)
    {
      // Unlike encrypt, a cipher setup failure is only logged here, and the caller gets the input
      // back unchanged.
      LOGGER.error("Cipher initialization failed. Encryption status of given string will not be changed.", ex);
      return encryptedText;
    }
    catch (IllegalBlockSizeException | BadPaddingException ex)
    {
      // input could not be decrypted, keep it as is
      return encryptedText;
    }
  }

  /**
   * A new Cipher is created and initialized on every call, so concurrent callers of the static
   * methods never share one. Any failure from getInstance or init is wrapped in
   * CipherInitializationException.
   */
  private static Cipher initCipher(int encryptMode) throws CipherInitializationException
  {
    try
    {
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(encryptMode, KEY);
      return cipher;
    }
    catch (Exception ex)
    {
      throw new CipherInitializationException("Cipher could not be initialized", ex);
    }
  }

  private static final class CipherInitializationException extends Exception
  {
    public CipherInitializationException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  /**
   * Unescapes the input and maps each character to one byte through ISO-8859-1. It decrypts those
   * bytes, reads the plaintext back as ISO-8859-1, and unescapes the result a second time.
   */
  private static class LegacyUnicodeDecryptor
  {
    /**
     * ISO-8859-1 maps characters 0 to 255 one to one onto bytes of the same value, so unescaped
     * text in that range turns into exactly the bytes it encodes.
     */
    private final Charset LEGACY_CHARSET = StandardCharsets.ISO_8859_1;
    private final Cipher cipher;

    public LegacyUnicodeDecryptor(Cipher cipher)
    {
      this.cipher = cipher;
    }

    private String decrypt(String encryptedText) throws IllegalBlockSizeException, BadPaddingException
    {
      String saveUnicodeUnEscape = saveUnicodeUnEscape(encryptedText);
      byte[] bytes = saveUnicodeUnEscape.getBytes(LEGACY_CHARSET);
      byte[] unencrypted = cipher.doFinal(bytes);
      String decryptedOldStyle = new String(unencrypted, LEGACY_CHARSET);
      // The decrypted text must itself contain an escape. If it has none, IllegalArgumentException
      // reaches CryptoUtil.decrypt, and the original ciphertext is returned.
      return saveUnicodeUnEscape(decryptedOldStyle);
    }

    /**
     * Throws when unescaping changes nothing, treating text without any escape as not being in
     * this format. The exception is the same one CryptoUtil.decrypt catches for non-Base64 input.
     */
    private String saveUnicodeUnEscape(String text) throws IllegalArgumentException
    {
      String unicodeUnescaped = new UnicodeUnescaper().translate(text);
      if (StringUtils.equals(unicodeUnescaped, text))
      {
        throw new IllegalArgumentException("Input text is not unicode escaped: " + text);
      }
      return unicodeUnescaped;
    }
  }
}
