/*
 * Holds a Licence together with its signature and converts between that pair and a text with begin
 * and end markers. Loading drops blank lines, checks where the markers sit, parses the licence
 * lines and decodes the Base64 signature line. Signing and checking work on
 * licence.canonicalForm() rather than on the file text, so the signature does not depend on layout
 * or line order. Saver and Loader, reached through save() and load(), are the write and read entry
 * points. installLicence links loading to SystemLicence, which verifies and then installs.
 */
package ch.veltavan.licence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * Parsed signed licence file with format:
 * Start licence example:
 * [Begin Licence]
 * # my description
 * content
 *         ...
 * [End Licence]
 * [Begin Signature]
 * base64 sig
 * [End Signature]
 */
public final class SignedLicence
{
  public static final Charset ENCODING = Licence.ENCODING;

  private static final String LICENCE_FILE_HAS_A_WRONG_FORMAT = "Licence file has a wrong format.";
  private static final Logger LOGGER = Logger.getLogger(SignedLicence.class);

  //signed file tokens
  private static final String LIC_BEGIN  = "[Begin Licence]";
  private static final String LIC_END    = "[End Licence]";
  private static final String SIG_BEGIN  = "[Begin Signature]";
  private static final String SIG_END    = "[End Signature]";

  /**
   * Set only in the constructors; every instance that is built has a signature, since signing
   * failure or a bad signature line throws instead.
   */
  private Licence licence;
  private byte[] signature;

  /**
   * Private, so text-based instances come only through Loader.
   */
  private SignedLicence(String licenceContent) throws IOException
  {
    loadFrom(licenceContent);
  }

  SignedLicence(Licence lic, PrivateKey key) throws SignatureException
  {
    this.licence = lic;
    // Throws when signing fails, so no instance exists without a signature.
    if (!sign(key))
    {
      throw new SignatureException("Licence could not be signed");
    }
  }

  private void loadFrom(String licenceContent) throws IOException
  {
    // Blank lines are removed first, so blank lines anywhere do not shift the positions checked
    // below.
    List<String> lines = licenceContent
    .lines()
    .filter(StringUtils::isNotBlank)
    .collect(Collectors.toList());

    try
    {
      checkFormat(lines);
      licence = readLicence(lines);
      signature = readSignature(lines);
    }
    catch(IOException ex)
    {
      LOGGER.error("The licence file is corrupt", ex);
      throw ex;
    }
  }

  private static void checkFormat(List<String> lines) throws IOException
  {
    // Six lines is the minimum: begin marker, description, end marker, signature begin, signature
    // line and signature end, which leaves room for an empty licence body.
    if (lines.size() < 6)
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have at least 6 lines");
    }
    if (!LIC_BEGIN.equals(lines.get(0)))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must start with " + LIC_BEGIN);
    }
    String description = lines.get(1);
    // Since blank lines were filtered out, this line is never empty; it must start with '#'.
    if (description.length() < 1 || !description.startsWith("#"))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have a description at line 1");
    }
    // Positions count from the end: with 8 lines, the end marker is at index 4, signature begin at
    // 5, the Base64 line at 6 and signature end at 7.
    if (!LIC_END.equals(lines.get(lines.size()-4)))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + LIC_END + " at the 4th last line");
    }
    if (!SIG_BEGIN.equals(lines.get(lines.size()-3)))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + SIG_BEGIN + " at the 3th last line");
    }
    if (!SIG_END.equals(lines.get(lines.size()-1)))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + SIG_END + " at the last line");
    }
  }

  private static Licence readLicence(List<String> lines) throws IOException
  {
    String description = lines.get(1);
    // Only the '#' is removed, so "# my description" becomes " my description" with the leading
    // space kept.
    description = description.substring(1, description.length());
    Licence licence = new Licence(description);

    // Drops the begin marker and stops at the first end marker; the joined text still includes the
    // '#' description line and uses the platform line separator.
    String licenceContent =
    lines.stream()
    .filter( line -> !LIC_BEGIN.equals(line))
    .takeWhile( line -> !LIC_END.equals(line))
    .collect(Collectors.joining(System.lineSeparator()));

    licence.readFromAscii(licenceContent);

    return licence;
  }

  private static byte[] readSignature(List<String> lines) throws IOException
  {
    String signatureLine = lines.get(lines.size()-2);
    try
    {
      // The basic decoder rejects line breaks and characters outside the Base64 alphabet with
      // IllegalArgumentException, which is turned into an IOException below.
      return Base64.getDecoder().decode(signatureLine);
    }
    catch (IllegalArgumentException ex)
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " The signature is not Base64", ex);
    }
  }

  public Saver save()
  {
    return new Saver();
  }

  public final class Saver
  {
    public void toFile(File file) throws IOException
    {
      try(OutputStream os = Files.newOutputStream(file.toPath()))
      {
        toOutputStream(os);
      }
    }

    public void toOutputStream(OutputStream os) throws IOException
    {
      // The writer is not closed, so the caller's stream stays open; writeSignedFileContent
      // flushes it instead.
      PrintWriter writer = new PrintWriter(os, false, ENCODING);
      writeSignedFileContent(writer);
    }

    public String toAsciiOnlyString() throws IOException
    {
      try(StringWriter writer = new StringWriter();
          PrintWriter pw = new PrintWriter(writer))
      {
        writeSignedFileContent(pw);
        return writer.toString();
      }
    }
  }

  private void writeSignedFileContent(PrintWriter w) throws IOException
  {
    w.println(LIC_BEGIN);
    w.print(licence.writeToSortedAscii());
    w.println(LIC_END);

    w.println(SIG_BEGIN);
    w.flush();
    String signatureBase64 = Base64.getEncoder().encodeToString(signature);
    // Prints the signature on a line of its own, which is where readSignature expects it when
    // loading.
    w.print(signatureBase64); w.println();
    w.println(SIG_END);
    w.flush();
  }

  public void verifySignature(PublicKey key) throws InvalidLicenceException
  {
    try
    {
      // Without a key nothing can be checked, so this is reported as a missing licence.
      if (key == null)
        throw new MissingLicenceException("No verification key installed");
      // The check covers the canonical form of the licence, not the file text, matching what sign
      // computed.
      InputStream is = IOUtils.toInputStream(licence.canonicalForm(),Licence.ENCODING);
      Signature untrusted = SigUtil.createVerificationSignature(key, is);
      // A null Signature from setup failure also gives false and so is reported as a corrupted
      // licence.
      boolean success = SigUtil.verifySignature(signature, untrusted);
      if (!success)
      {
        throw new InvalidLicenceException("Signature verification failed (licence is corrupted).");
      }
    }
    catch(IOException ex)
    {
      throw new InvalidLicenceException("Signature verification failed", ex);
    }
  }

  /**
   * Signs the content of this file.
   * @param privKey the dsa private key
   * @return <code>true</code> if the file could be signed, <code>false</code> else (default)
   */
  private boolean sign(PrivateKey privKey)
  {
    boolean result = false;
    try
    {
      InputStream is = IOUtils.toInputStream(licence.canonicalForm(),Licence.ENCODING);
      signature = SigUtil.createSignature(privKey, is);
      result = signature != null;
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not sign licence",ex);
    }
    return result;
  }

  boolean isSigned()
  {
    if(signature != null)
    {
      return true;
    }
    return false;
  }

  byte[] getSignature()
  {
    // Returns a copy, so callers cannot change the stored signature.
    byte[] result = new byte[signature.length];
    System.arraycopy(signature, 0, result, 0, signature.length);
    return result;
  }

  /**
   * Loads a signed licence file, verifies it against the system key and installs it.
   * @param file the licence file
   * @throws IOException if the file cannot be read or has a wrong format
   * @throws InvalidLicenceException if the licence is not valid
   */
  public static void installLicence(File file) throws IOException, InvalidLicenceException
  {
    SignedLicence signedLicence = load().fromFile(file);
    // Verification comes first, so a licence that fails it is never installed.
    SystemLicence.verify(signedLicence);
    SystemLicence.install(signedLicence);
  }

  public static Loader load()
  {
    return new Loader();
  }

  public static final class Loader
  {
    public SignedLicence fromInputStream(InputStream is) throws IOException
    {
      return fromAsciiOnlyString(IOUtils.toString(is, Licence.ENCODING));
    }

    public SignedLicence fromAsciiOnlyString(String licence) throws IOException
    {
      return new SignedLicence(licence);
    }

    public SignedLicence fromFile(File file) throws IOException
    {
      try(InputStream is = Files.newInputStream(file.toPath()))
      {
        return fromInputStream(is);
      }
    }

    public SignedLicence fromByteArray(byte[] content) throws IOException
    {
      return fromAsciiOnlyString(new String(content, Licence.ENCODING));
    }
  }

  public Licence getLicence()
  {
    // Callers get a copy; changes to it leave this licence and its signature check unaffected.
    return licence.copy();
  }

  Licence getLicenceDirectAccess()
  {
    // Returns the stored object, so changes made through it change what verifySignature checks.
    return licence;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj == null || obj.getClass() != SignedLicence.class)
    {
      return false;
    }

    SignedLicence other = (SignedLicence)obj;
    // EqualsBuilder compares the signature arrays by content, not by reference.
    return new EqualsBuilder()
    .append(other.licence, this.licence)
    .append(other.signature, this.signature)
    .isEquals();
  }

  @Override
  public int hashCode()
  {
    // HashCodeBuilder also hashes the array contents, which keeps it consistent with equals.
    return new HashCodeBuilder()
    .append(licence)
    .append(signature)
    .toHashCode();
  }


}
