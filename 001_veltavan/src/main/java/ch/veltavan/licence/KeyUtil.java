/*
 * Creates key pairs, loads and saves Java key stores, and stores DSA public keys as Base64 text of
 * their X.509 encoding, wrapped at 60 characters per line. Many failures are printed and turned
 * into a null result instead of an exception, so callers must check for null.
 */
package ch.veltavan.licence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class KeyUtil
{

  private KeyUtil()
  {
  }

  // ////////////// key generation

  public static KeyPair generateKeys(String algo)
  {
    // A null algorithm falls back to DSA; the fixed 1024-bit size must suit the chosen algorithm,
    // or the catch returns null.
    algo = (algo == null) ? "DSA" : algo;
    try
    {
      KeyPairGenerator gen = KeyPairGenerator.getInstance(algo);
      gen.initialize(1024);
      return gen.generateKeyPair();
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  // ////////////// keystore management

  public static KeyStore readKeyStore(File store, char[] passwd) throws IOException, KeyStoreException
  {
    // Checked only when assertions are enabled; I/O and key store type errors propagate, while
    // certificate or algorithm errors give null.
    assert passwd != null && passwd.length > 0 : "Password required!";
    KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
    try (var is = Files.newInputStream(store.toPath())) 
    {
      keystore.load(is, passwd);
      return keystore;
    }
    catch (CertificateException | NoSuchAlgorithmException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  public static void writeKeyStore(KeyStore ks, File file, char[] passwd) throws IOException
  {
    assert passwd != null && passwd.length > 0 : "Password required!";
    try (FileOutputStream os = new FileOutputStream(file))
    {
      ks.store(os, passwd);
    }
    catch (CertificateException | KeyStoreException | NoSuchAlgorithmException ex)
    {
      ex.printStackTrace();
    }
  }

  public static File getDefaultKeyStoreLocation()
  {
    // Resolves to .keystore in the user's home directory, whether or not that file exists.
    return new File(System.getProperty("user.home") + File.separatorChar + ".keystore");
  }

  // ////////// key file management (X.509)

  public static File writePubKeyFile(File file, PublicKey pubKey) throws IOException
  {
    String encodedKey = encodeKey64(pubKey);
    // FileWriter here and FileReader in readPubKeyFile use the platform charset; Base64 text is
    // ASCII, so the key text is not affected.
    PrintWriter w = new PrintWriter(new FileWriter(file), true);
    int off = 0;
    int len = encodedKey.length();
    int width = 60;
    try
    {
      // Example: 130 characters print as lines of 60, 60 and 10; exactly 120 print as two lines of
      // 60, with no empty last line.
      while (off + width < len)
      {
        w.println(encodedKey.substring(off, off + width));
        off += width;
      }
      w.println(encodedKey.substring(off));
      return file;
    }
    finally
    {
      w.close();
    }
  }

  public static PublicKey readPubKeyFile(File pubFile) throws IOException
  {
    BufferedReader r = new BufferedReader(new FileReader(pubFile));
    StringBuilder s = new StringBuilder();
    try
    {
      String line = r.readLine();
      while (line != null)
      {
        // Lines are joined without separators, which undoes the wrapping, because the basic Base64
        // decoder rejects line breaks.
        s.append(line);
        line = r.readLine();
      }
    }
    finally
    {
      r.close();
    }
    return decodeKey64(s.toString());
  }

  public static String encodeKey64(PublicKey pubKey)
  {
    return Base64.getEncoder().encodeToString(generateKeySpec(pubKey));
  }

  public static PublicKey decodeKey64(String encodedKeySpec)
  {
    return generatePublic(Base64.getDecoder().decode(encodedKeySpec));
  }

  private static PublicKey generatePublic(byte[] bytes)
  {
    try
    {
      // Only DSA keys are handled; the X.509 bytes are rebuilt into a public key, and any failure
      // yields null.
      KeyFactory kf = KeyFactory.getInstance("DSA");
      return kf.generatePublic(new X509EncodedKeySpec(bytes));
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  private static byte[] generateKeySpec(PublicKey pubKey)
  {
    try
    {
      KeyFactory kf = KeyFactory.getInstance("DSA");
      EncodedKeySpec spec = kf.getKeySpec(pubKey, X509EncodedKeySpec.class);
      return spec.getEncoded();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
}
