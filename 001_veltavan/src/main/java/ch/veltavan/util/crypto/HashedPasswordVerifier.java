/*
 * Hashes passwords with BCrypt and checks a raw password against a stored reference, which may be
 * a BCrypt hash or plain text. The stored value's prefix decides which check is used. The encoder
 * and its random source are built lazily, on first use of either method.
 */
package ch.veltavan.util.crypto;

import ch.veltavan.log.Logger;

import java.security.SecureRandom;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Utility class to check validity of password. Hashed passwords are verified
 * with BCrypt ({@link BCryptPasswordEncoder}), other passwords by plain text
 * comparison.
 */
public class HashedPasswordVerifier
{
  private static final Logger LOGGER = Logger.getLogger(HashedPasswordVerifier.class);

  /**
   * A stored value counts as hashed only if it starts with this prefix. Anything else is compared
   * as plain text.
   */
  private static final String BCRYPT_SIGNATURE = "$2a$";

  public static String hash(String rawPassword)
  {
    if (rawPassword == null)
    {
      // Null yields an empty string, not null.
      return "";
    }
    // Already hashed input is returned unchanged, so hash(hash(p)) equals hash(p).
    if (isHashed(rawPassword))
    {
      return rawPassword;
    }
    return Lazy.bcryptPasswordEncoder.encode(rawPassword);
  }

  /**
   * @param rawPassword raw password to check
   * @param hashedPassword password reference. Could be a plain text or hashed (B-Crypt) password
   * @return true if passed password identical to password reference
   */
  public static boolean passwordMatches(CharSequence rawPassword, String hashedPassword)
  {
    LOGGER.debug("Call to passwordMatches");
    // hashedPassword must not be null, because isHashed calls startsWith on it.
    if (isHashed(hashedPassword))
    {
      return Lazy.bcryptPasswordEncoder.matches(rawPassword, hashedPassword);
    }
    // contentEquals compares character by character against any CharSequence, for example a
    // StringBuilder holding the raw password.
    return hashedPassword.contentEquals(rawPassword);
  }

  private static boolean isHashed(String password)
  {
    return password.startsWith(BCRYPT_SIGNATURE);
  }

  /**
   * The JVM initializes this holder on first access, once and thread-safely. BCrypt strength 10
   * means 2^10 rounds of key expansion.
   */
  private static final class Lazy
  {
    private static final SecureRandom secureRandom = new SecureRandom();
    private static final BCryptPasswordEncoder bcryptPasswordEncoder = new BCryptPasswordEncoder(10, secureRandom);
  }
}
