/*
 * Keeps the process-wide licence state in static fields: a built-in demo licence, the installed
 * signed licence and the public key used to check signatures. The static initializer builds the
 * demo licence and decodes the key, so until install is called every query answers from the demo
 * licence. Install swaps in the licence held by a signed licence without checking it, while
 * isValid and the edition checks run LicenceVerifier against the key when they are called. Reset
 * and publicKey let package code restore or replace this state.
 */
package ch.veltavan.licence;

import java.security.PublicKey;
import java.time.LocalDate;
import java.util.Optional;
import java.util.Properties;

public class SystemLicence
{
  private static final String PUBLIC_KEY =
      "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2"
    + "EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdr"
    + "mVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXz"
    + "rith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabP"
    + "d7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoF"
    + "hO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRk"
    + "Imog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAexTu+1H4Def2RQ7RrUFu"
    + "rIgCKCPSkbhG9QhmWW16iyVUpZSgFnHhTNZi8ZCq+EH/3lMaCYMX823wgEU3KBOW"
    + "iVUjYGfsAW58Q6WmFTBmD1sDVdelhvOqHaZAH8E8apLzWmkH+QnAJDxe5euY9+bO"
    + "BNp+VIed6OfJEbOePrMLI+0=";

  /**
   * Fallback licence used before install and after reset; its three limits are "0" and its
   * valid-until and host name are empty.
   */
  private static final Licence DEMO_LICENCE;
  private static PublicKey publicKey;

  /**
   * Never null: the static block and reset set it to the demo licence, and install sets it from
   * the signed licence.
   */
  private static Licence licence;
  private static SignedLicence signedLicence;

  static
  {
    DEMO_LICENCE = new Licence("Demo", "DEMO-DEMO-DEMO-DEMO");
    DEMO_LICENCE.setParameter("licence.keyversion", "axonivy/10000");
    DEMO_LICENCE.setParameter("licencee.organisation", "Demo");
    DEMO_LICENCE.setParameter("licencee.individual", "Demo");
    DEMO_LICENCE.setParameter("licence.type", "Demo");
    DEMO_LICENCE.setParameter("server.users.limit", "0");
    DEMO_LICENCE.setParameter("server.sessions.limit", "0");
    DEMO_LICENCE.setParameter("server.elements.limit", "0");
    DEMO_LICENCE.setParameter("licence.valid.until", "");
    DEMO_LICENCE.setParameter("host.name", "");

    publicKey = KeyUtil.decodeKey64(PUBLIC_KEY);

    licence = DEMO_LICENCE;
  }

  /**
   * Stores the licence without verifying it; a null argument throws NullPointerException when its
   * licence is read.
   */
  public static void install(SignedLicence signLic)
  {
    signedLicence = signLic;
    licence = signedLicence.getLicenceDirectAccess();
  }

  public static void verify(SignedLicence signLic) throws InvalidLicenceException
  {
    new LicenceVerifier(signLic, publicKey).verify();
  }

  /**
   * True once any signed licence is installed, whether or not its signature is valid.
   */
  public static boolean isInstalled()
  {
    if (signedLicence != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Only InvalidLicenceException is turned into false; other exceptions from verification
   * propagate.
   */
  public static boolean isValid()
  {
    try
    {
      if (!isInstalled())
      {
        return false;
      }
      verify(signedLicence);
      return true;
    }
    catch (InvalidLicenceException ex)
    {
      return false;
    }
  }

  public static Licence licence()
  {
    return licence.copy();
  }

  public static Optional<SignedLicence> signedLicence()
  {
    return Optional.ofNullable(signedLicence);
  }

  public static boolean isDemo()
  {
    return licence.isDemo();
  }

  public static boolean isEnterprise()
  {
    return licence.isEnterprise();
  }

  public static boolean isParamDefined(String key)
  {
    return licence.isDefined(key);
  }

  public static int getIntParam(String key)
  {
    return licence.getParameterAsInt(key);
  }

  public static String getParam(String key)
  {
    return licence.getParameter(key);
  }

  public static Properties getParams()
  {
    return licence.getParameters();
  }

  public static boolean isExpired()
  {
    return isExpiredAt(LocalDate.now());
  }

  /**
   * The one-argument verifier gets no public key, so this reads only the current licence's date,
   * demo or installed.
   */
  public static boolean isExpiredAt(LocalDate date)
  {
    return new LicenceVerifier(licence).isExpiredAt(date);
  }

  public static LocalDate getValidUntil()
  {
    return new LicenceVerifier(licence).getValidUntil();
  }

  /**
   * Restores the state the static initializer builds, including a freshly decoded key that undoes
   * publicKey(pk).
   */
  static void reset()
  {
    signedLicence = null;
    licence = DEMO_LICENCE;
    publicKey = KeyUtil.decodeKey64(PUBLIC_KEY);
  }

  static void publicKey(PublicKey pk)
  {
    publicKey = pk;
  }

  public static void verifyEnterprise() throws InvalidLicenceException
  {
    verify("Enterprise Edition");
  }

  public static void verifyStandard() throws InvalidLicenceException
  {
    verify("Standard Edition");
  }

  /**
   * Checks run in order: presence, then signature, then type. For example, verifyStandard with a
   * validly signed Enterprise licence fails on the type, with "installed is a licence of type
   * 'Enterprise Edition'".
   */
  private static void verify(String licenceType) throws InvalidLicenceException
  {
    if (signedLicence == null)
    {
      throw new InvalidLicenceException("Needs a licence of type '"+licenceType+"' but no licence is installed at all");
    }
    verify(signedLicence);
    var installedType = getParam("licence.type");
    if (!licenceType.equals(installedType))
    {
      throw new InvalidLicenceException("Needs a licence of type '"+licenceType+"' but installed is a licence of type '"+installedType+"'");
    }
  }
}
