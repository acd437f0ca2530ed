/*
 * Checks a licence's signature and its optional limits: key version, expiry date and host name.
 * verify runs the signature check first, then each limit in turn, and the first failure ends the
 * run with an InvalidLicenceException. Each limit check returns at once when its parameter is
 * unset, so a missing parameter means no limit. The one-argument constructor leaves the signed
 * licence and key null, so only isExpiredAt and getValidUntil can be used on such an instance.
 */
package ch.veltavan.licence;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalQueries;

import org.apache.commons.lang3.StringUtils;

class LicenceVerifier
{
  /**
   * The key version parsed from the licence must equal this value exactly.
   */
  static final int CURRENT_VERSION = 10000;

  private final SignedLicence signedLicence;
  private final Licence licence;
  private final PublicKey publicKey;

  LicenceVerifier(SignedLicence signLicence, PublicKey publicKey)
  {
    this.signedLicence = signLicence;
    // getLicence returns a copy, so the checks read a snapshot of the licence.
    this.licence = signLicence.getLicence();
    this.publicKey = publicKey;
  }

  LicenceVerifier(Licence licence)
  {
    this.licence=licence;
    this.publicKey=null;
    this.signedLicence=null;
  }

  void verify() throws InvalidLicenceException
  {
    signedLicence.verifySignature(publicKey);
    verifyVersion();
    verifyExpired();
    verifyHost();
  }

  private void verifyVersion() throws InvalidLicenceException
  {
    if (!licence.isSet("licence.keyversion"))
    {
      return;
    }
    String versionStr = licence.getParameter("licence.keyversion");
    try
    {
      // Only the text after the first '/' is parsed, so "a/10000" yields 10000; with no '/',
      // indexOf gives -1 and the whole string is parsed.
      int keyversion = Integer.parseInt(versionStr.substring(versionStr.indexOf('/') + 1));
      if (keyversion != CURRENT_VERSION)
      {
        throw new InvalidLicenceException("Invalid licence version "+ keyversion +" (require " + CURRENT_VERSION + ")");
      }
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidLicenceException("Invalid licence version format: "+ versionStr, ex);
    }
  }

  private void verifyExpired() throws InvalidLicenceException
  {
    if (!licence.isSet("licence.valid.until"))
    {
      return;
    }
    try
    {
      // A malformed date makes getValidUntil throw DateTimeParseException, which is turned into an
      // InvalidLicenceException below.
      if (isExpiredAt(LocalDate.now()))
      {
        throw new InvalidLicenceException("Licence has expired.");
      }
    }
    catch (DateTimeParseException ex)
    {
      throw new InvalidLicenceException("Ill-formatted licence expiring date.", ex);
    }
  }

  private void verifyHost() throws InvalidLicenceException
  {
    if(!licence.isSet("host.name"))
    {
      return;
    }
    String localHostName = getLocalHostName();
    // The licensed name is trimmed and compared ignoring case, but it is not cut at a dot, so it
    // must be the short host name.
    String licencedHostName = StringUtils.trimToEmpty(licence.getParameter("host.name"));
    if(!licencedHostName.equalsIgnoreCase(localHostName))
    {
      throw new InvalidLicenceException("Invalid host: " + localHostName + ". " +
              "Licence demands:" + " " + licencedHostName + ".");
    }
  }

  private static String getLocalHostName() throws InvalidLicenceException
  {
    try
    {
      String localhost = InetAddress.getLocalHost().getHostName().trim().toLowerCase();
      // Only the part before the first dot is kept, so "Alpha.Beta" becomes "alpha".
      return StringUtils.substringBefore(localhost, ".");
    }
    catch (UnknownHostException ex)
    {
      throw new InvalidLicenceException("Localhost could not be queried: "+ ex.getMessage(), ex);
    }
  }

  boolean isExpiredAt(LocalDate date)
  {
    LocalDate validUntil = getValidUntil();
    if (validUntil == null)
    {
      return false;
    }
    // isAfter is strict, so the licence is still valid on the valid-until day itself and expires
    // the day after.
    return date.isAfter(validUntil);
  }

  /**
   * Returns the licence expiration date or {@code null} when there is no time limitation.
   * @return the maximum valid-until date
   */
  LocalDate getValidUntil()
  {
    String validUntil = licence.getParameter("licence.valid.until");
    if (StringUtils.isEmpty(validUntil))
    {
      return null;
    }
    // Only a plain ISO date such as yyyy-MM-dd is accepted; anything else throws
    // DateTimeParseException.
    final LocalDate validDate = DateTimeFormatter.ISO_LOCAL_DATE.parse(validUntil, TemporalQueries.localDate());
    return validDate;
  }
}
