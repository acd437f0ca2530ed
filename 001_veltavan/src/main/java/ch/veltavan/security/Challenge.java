package ch.veltavan.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * representation of a challenge for a hashed challenge/response security check.
 */
public final class Challenge
{
  private byte[] data;

  /**
   * Create a Challenge with content <code>bytes</code>.
   * @param bytes the challenge bytes
   */
  public Challenge(byte[] bytes)
  {
    data = bytes;
  }

  /**
   * create a random Challenge
   * @param length the number of bytes in the challenge
   */
  public Challenge(int length)
  {
    data = new byte[length];
    Random rnd = new SecureRandom();
    rnd.nextBytes(data);
  }

  /**
   * read the bytes of this Challenge
   * @return a copy of the internal byte array
   */
  public byte[] getData()
  {
    // The caller gets a new array, so changing it does not change this challenge.
    return data.clone();
  }

  /**
   * calculate a security hash for data and this challenge.
   * @param bytes the data to hash with this Challenge's data
   * @return an SHA digest of data&Challenge
   * @throws NoSuchAlgorithmException
   */
  public byte[] digest(byte[] bytes)
    throws NoSuchAlgorithmException
  {
    MessageDigest md = MessageDigest.getInstance("SHA");
    md.update(bytes);
    // The caller's bytes are hashed first and the challenge bytes second, so a digest built in the
    // other order will not validate.
    md.update(data);
    return md.digest();
  }

  /**
   * calculate a security hash for a data-string and this challenge.
   * The string is converted to bytes with the platform default charset.
   * @param text the data string to hash with this Challenge
   * @return an SHA digest of data&Challenge
   * @throws NoSuchAlgorithmException
   */
  public byte[] digest(String text)
    throws NoSuchAlgorithmException
  {
    return digest(text.getBytes());
  }

  /**
   * check if a digest was calculated correctly
   * @param digest the hashsum calculated with this challenge
   * @param text the data to hsah with this challenge
   * @return true if digest was calculated for "text" with this challenge;
   *         false else.
   * @throws NoSuchAlgorithmException
   */
  public boolean validate(byte[] digest, String text)
    throws NoSuchAlgorithmException
  {
    // Recomputes the digest of text with this challenge and compares byte for byte; a digest of
    // any other length never matches.
    return Arrays.equals(digest(text), digest);
  }

  /**
   * equality is based on challenge bytes.
   */
  @Override
  public boolean equals(Object o)
  {
    // instanceof is false for null, so equals(null) returns false.
    if (o instanceof Challenge)
    {
      return Arrays.equals(data, ((Challenge)o).data);
    }
    return false;
  }

  /**
   * Hashcode is sum of challenge-bytes
   */
  @Override
  public int hashCode()
  {
    int hc = 0;
    for (int i = 0; i < data.length; i++)
    {
      // Bytes are signed, so each adds -128 to 127; for example {1, -1} sums to 0. Equal arrays
      // give equal sums, which keeps this consistent with equals.
      hc += data[i];
    }
    return hc;
  }

}
