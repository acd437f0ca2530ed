/*
 * Creates and checks licence signatures in two forms: detached, with data and signature in
 * separate files, and embedded, where SignedLicence holds both in one text. Data is streamed in
 * 1024-byte chunks into a java.security.Signature using the same SHA/DSA algorithm for signing and
 * checking. Read failures are thrown as IOException. Other failures, such as an unknown algorithm
 * or a bad key, are logged and turned into null or false. main checks a detached signature from
 * the command line.
 */
package ch.veltavan.licence;

import ch.veltavan.io.FileUtil;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Util class to generate and verify signatures on licence files.
 */
public class SigUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(SigUtil.class);

  /**
   * Read signature bytes from the signature (header) file.
   * @param signature the signature header file
   * @return the bytes of the signature
   * @throws IOException if read of signature failed
   */
  public static byte[] readSignature(File signature) throws IOException
  {
    // The buffer is sized to the file length, so the whole file is taken as the raw signature
    // bytes.
    byte[] sigBytes = new byte[(int)signature.length()];
    try(InputStream is = Files.newInputStream(signature.toPath()))
    {
      is.read(sigBytes);
    }
    return sigBytes;
  }

  /**
   * Verify the signature of the data file <code>dataFile</code> against the signature file <code>signature</code>
   * using the public key which is stored in the public key file <code>key</code>.
   * @param dataFile the file with the content
   * @param signature the signature file  header file
   * @param key the dsa public key file
   * @return <code>true</code> if the signed bytes match the signature, <code>false</code> per default (also if an error occurred)
   * @throws IOException
   */
  public static boolean verifySignature(File dataFile, File signature, File key) throws IOException
  {
    // The key file is parsed by KeyUtil, then the PublicKey overload does the work.
    return verifySignature(dataFile, signature, KeyUtil.readPubKeyFile(key));
  }

  /**
   * This is the "shortcut" where the public key is given as <code>PublicKey</code>.
   * @param dataFile the file with the content
   * @param signature the signature file  header file
   * @param key the dsa public key
   * @return <code>true</code> if the signed bytes match the signature, <code>false</code> per default (also if an error occurred)
   */
  public static boolean verifySignature(File dataFile, File signature, PublicKey key) throws IOException
  {
    byte[] trusted = readSignature(signature);
    Signature untrusted = null;
    // The data stream is closed before verifying, because the Signature object has already taken
    // in all the bytes.
    try(InputStream dataStream = Files.newInputStream(dataFile.toPath()))
    {
      untrusted = createVerificationSignature(key, dataStream);
    }
    return verifySignature(trusted, untrusted);
  }

  /**
   * Tries to verify the received signature.
   * @param trusted the received signature
   * @param untrusted the signature to verify
   * @return <code>true</code> if the signed bytes match the received signature, <code>false</code> otherwise
   */
  public static boolean verifySignature(byte[] trusted, Signature untrusted)
  {
    boolean success=false;
    // A null Signature means createVerificationSignature could not set it up, which counts as not
    // verified.
    if (untrusted == null)
    {
      return success;
    }
    try
    {
      // verify returns false when the bytes do not match. A SignatureException, such as for
      // malformed signature bytes, is logged and also gives false.
      return untrusted.verify(trusted);
    }
    catch(SignatureException ex)
    {
      LOGGER.error(ex);
    }
    return success;
  }

  /**
   * Updates the signature instance with the content of the given input stream.
   * @param pubKey the dsa public key
   * @param dataStream the input stream
   * @return the updated signature instance or <code>null</code> if it could not be created
   * @throws IOException if an io error occurs
   */
  public static Signature createVerificationSignature(PublicKey pubKey, InputStream dataStream) throws IOException
  {
    byte[] buf = new byte[1024];
    try
    {
      Signature untrusted = Signature.getInstance("SHA/DSA");
      untrusted.initVerify(pubKey);
      // Reading stops only when read returns -1; a read of 0 bytes just loops again.
      for (int read = dataStream.read(buf); read >= 0; read = dataStream.read(buf))
        untrusted.update(buf, 0, read);
      return untrusted;
    }
    catch(Exception ex)
    {
      // IOExceptions are rethrown so callers can tell read failures apart from setup failures,
      // which give null.
      if (ex instanceof IOException)
      {
        throw (IOException)ex;
      }
      LOGGER.error(ex);
      return null;
    }
  }

  /**
   * Generates a signature of the licence file <code>is</code> using the private key <code>privKey</code>.
   * @param privKey the dsa private key
   * @param is the input stream of the licence file
   * @return the signature as byte array
   * @throws IOException if a read error occurred
   */
  public static byte[] createSignature(PrivateKey privKey, InputStream is) throws IOException
  {
    // sig stays null when signing fails for any reason other than IO.
    byte[] sig = null;
    try
    {
      Signature sigObj = Signature.getInstance("SHA/DSA");
      sigObj.initSign(privKey);
      byte[] buf = new byte[1024];
      for (int read = is.read(buf); read >= 0; read = is.read(buf))
        sigObj.update(buf, 0, read);
      sig = sigObj.sign();
    }
    catch(Exception ex)
    {
      if (ex instanceof IOException)
      {
        throw (IOException)ex;
      }
      LOGGER.error(ex);
    }
    return sig;
  }

  public static File writeSignedLicence(File file, Licence licence, PrivateKey privateKey) throws IOException, SignatureException
  {
    SignedLicence signedLicence = signLicence(licence, privateKey);
    // Files.newOutputStream overwrites an existing file.
    signedLicence.save().toFile(file);
    return file;
  }

  public static String createSignedLicence(Licence licence, PrivateKey privateKey) throws SignatureException
  {
    SignedLicence signedLicence = signLicence(licence, privateKey);
    try
    {
      return signedLicence.save().toAsciiOnlyString();
    }
    catch(IOException io)
    {
      // The IO failure is wrapped so callers handle a single checked exception type.
      throw new SignatureException(io);
    }
  }

  public static SignedLicence signLicence(Licence licence, PrivateKey privateKey) throws SignatureException
  {
    return new SignedLicence(licence, privateKey);
  }

  public static boolean verifySignedLicence(File file, PublicKey key)
  {
    try
    {
      String content = FileUtil.getFileContent(file);
      return verifySignedLicence(content, key);
    }
    catch(IOException io)
    {
      // A read failure is logged and reported as not verified.
      LOGGER.error(io);
    }
    return false;
  }

  public static boolean verifySignedLicence(String licContent, PublicKey key)
  {
    try
    {
      // Both a malformed text (IOException) and a signature mismatch give false. Expiry, version
      // and host are not checked here.
      SignedLicence signedLicence = SignedLicence.load().fromAsciiOnlyString(licContent);
      signedLicence.verifySignature(key);
      return true;
    }
    catch(InvalidLicenceException iae)
    {
      // not verified
    }
    catch (IOException e)
    {  // not verified
    }
    return false;
  }

  /**
   * Main method with some simple checks.
   * The program test if all input files exist and prints out the boolean result
   * of the signature verification or usage information if number of parameter
   * is wrong.
   * @param args array of arguments
   */
  public static void main(String[] args) throws Exception
  {
    // Exactly three arguments are needed: data file, signature file and public key file.
    if (args.length < 3 || args.length > 3)
    {
      System.out.println("Synopsis: java ch.veltavan.licence.SigUtil < file> <signature> <key>\n");
      System.out.println("where < file>, <signature> and <key> are absolute or relative filenames");
      System.exit(1);
    }
    File license   = new File(args[0]);
    File signature = new File(args[1]);
    File key = new File(args[2]);

    // Usage errors and missing files exit with status 1; otherwise the result is only printed and
    // the method returns normally.
    if (!license.exists() || !signature.exists() || !key.exists())
    {
      System.err.println("One of the input files does not exist.");
      System.err.println("Please check your files or try again with absolute paths.");
      System.exit(1);
    }

    if (verifySignature(license, signature, key))
    {
      System.out.println("License is valid.");
    }
    else
    {
      System.out.println("License is a fake.");
    }
  }
}
