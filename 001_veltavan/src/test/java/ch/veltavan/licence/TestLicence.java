/*
 * Checks licence signing and verification with one key pair shared by the class. The tests cover
 * the SigUtil command line run in a separate Java process, saving and loading signed licences, and
 * LicenceVerifier refusals for expiry, date format, key version and host. They also check the
 * SystemLicence state after failed installs, the renaming of unreadable licence files, and public
 * URL matching with its one-time licence events. SystemLicence and PublicUrls keep static state,
 * which the @After method resets.
 */
package ch.veltavan.licence;

import ch.veltavan.JavaProcess;
import ch.veltavan.licence.url.PublicUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyPair;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestLicence
{
  /**
   * Shared by all tests; a fresh key pair is generated only where a key that does not match is
   * needed.
   */
  private static final KeyPair KEYS = KeyUtil.generateKeys(null);

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void reset()
  {
    SystemLicence.reset();
    PublicUrls.clearInstance();
  }

  @Test
  public void sigUtilMainVerifiesSignatures() throws Exception
  {
    File data = tmp.newFile("data.txt");
    Files.writeString(data.toPath(), "licensed content");
    File signature = tmp.newFile("data.sig");
    try (InputStream in = new FileInputStream(data))
    {
      Files.write(signature.toPath(), SigUtil.createSignature(KEYS.getPrivate(), in));
    }
    File key = KeyUtil.writePubKeyFile(tmp.newFile("key.pub"), KEYS.getPublic());
    Assert.assertEquals(KEYS.getPublic(), KeyUtil.readPubKeyFile(key));

    // SigUtil's main runs in a child Java process with the temporary folder as its working
    // directory, so the three relative file names resolve there.
    JavaProcess result = JavaProcess.run(tmp.getRoot(), SigUtil.class.getName(), "data.txt", "data.sig", "key.pub");
    Assert.assertEquals("License is valid.\n", result.out);
    // Changing the data after signing makes the same signature fail, and the result is reported on
    // standard output.
    Files.writeString(data.toPath(), "licensed content, changed");
    result = JavaProcess.run(tmp.getRoot(), SigUtil.class.getName(), "data.txt", "data.sig", "key.pub");
    Assert.assertEquals("License is a fake.\n", result.out);
    // With only two arguments the program prints its synopsis and exits with 1.
    result = JavaProcess.run(tmp.getRoot(), SigUtil.class.getName(), "data.txt", "data.sig");
    Assert.assertEquals(1, result.exitCode);
    Assert.assertTrue(result.out, result.out.startsWith("Synopsis: java ch.veltavan.licence.SigUtil < file> <signature> <key>\n"));
  }

  @Test
  public void signSaveLoadVerifyAndRefuse() throws Exception
  {
    File file = SigUtil.writeSignedLicence(tmp.newFile("test.lic"), licence(), KEYS.getPrivate());
    SignedLicence loaded = SignedLicence.load().fromFile(file);
    Assert.assertEquals("Enterprise Edition", loaded.getLicence().getParameter("licence.type"));
    loaded.verifySignature(KEYS.getPublic());
    new LicenceVerifier(loaded, KEYS.getPublic()).verify();
    Assert.assertTrue(SigUtil.verifySignedLicence(file, KEYS.getPublic()));
    Assert.assertFalse(SigUtil.verifySignedLicence(file, KeyUtil.generateKeys(null).getPublic()));

    // SystemLicence.verify does not accept a licence signed with the test key pair, so it is
    // refused as corrupted and nothing is installed.
    assertRefused("Signature verification failed (licence is corrupted).", () -> SystemLicence.verify(loaded));
    Assert.assertFalse(SystemLicence.isInstalled());
    Assert.assertTrue(SystemLicence.isDemo());
    Assert.assertFalse(SystemLicence.isValid());
    // With nothing installed, the edition check reports that no licence exists at all.
    assertRefused("Needs a licence of type 'Enterprise Edition' but no licence is installed at all", SystemLicence::verifyEnterprise);
    try
    {
      // Installing the same file is refused for the same reason and leaves the state unchanged.
      SignedLicence.installLicence(file);
      Assert.fail();
    }
    catch (InvalidLicenceException ex)
    {
      Assert.assertFalse(SystemLicence.isInstalled());
    }

    // Each case re-signs a licence with KEYS, so only the changed parameter can cause the refusal;
    // messages are compared by prefix.
    assertRefusedWith("licence.valid.until", "2020-01-31", "Licence has expired.");
    assertRefusedWith("licence.valid.until", "31.01.2020", "Ill-formatted licence expiring date.");
    // The number after the slash is checked against the required version, here 9000 against 10000.
    assertRefusedWith("licence.keyversion", "axonivy/9000", "Invalid licence version 9000 (require 10000)");
    // The host message is compared only up to its fixed prefix.
    assertRefusedWith("host.name", "no-such-host-here", "Invalid host: ");
    Assert.assertTrue(new LicenceVerifier(licence()).isExpiredAt(java.time.LocalDate.of(2999, 1, 1)) == false);
  }

  @Test
  public void invalidLicenceIsRenamedAndNoDemoWithoutValidSignature() throws Exception
  {
    File folder = tmp.newFolder("licences");
    File invalid = new File(folder, "old.lic");
    Files.writeString(invalid.toPath(), "broken");
    File demo = SigUtil.writeSignedLicence(tmp.newFile("demo.lic"), licence(), KEYS.getPrivate());
    // With 0, the unreadable licence in the folder is renamed by appending ".invalid", and nothing
    // is installed even though a valid demo licence is passed.
    new InvalidLicenceHandler(null, demo).handle(0, folder);
    Assert.assertFalse(invalid.exists());
    Assert.assertTrue(new File(folder, "old.lic.invalid").exists());
    Assert.assertFalse(SystemLicence.isInstalled());
    // Passing a file that has already been renamed leaves it in place.
    new InvalidLicenceHandler(null, demo).handle(1, new File(folder, "old.lic.invalid"));
    Assert.assertTrue(new File(folder, "old.lic.invalid").exists());
  }

  @Test
  public void publicUrlsAcceptHostsAndReportRefusedOnce()
  {
    // Without a configured list, every host matches.
    Assert.assertTrue(PublicUrls.getInstance().matches("https://any.host.example/x"));
    PublicUrls urls = PublicUrls.getInstance("shop.example, intra*, *.acme.example");
    Assert.assertTrue(urls.matches("https://SHOP.example/cart"));
    Assert.assertTrue(urls.matches("http://intranet/x"));
    Assert.assertTrue(urls.matches("http://www.acme.example/x"));
    // localhost matches even though it is not in the list.
    Assert.assertTrue(urls.matches("http://localhost:8080/x"));
    int before = LicenceEventManager.getInstance().getUnconfirmedLicenceEvents().size();
    // Refusing the same URL twice adds only one unconfirmed event.
    Assert.assertFalse(urls.matches("http://evil.example/x"));
    Assert.assertFalse(urls.matches("http://evil.example/x"));
    var events = LicenceEventManager.getInstance().getUnconfirmedLicenceEvents();
    Assert.assertEquals(before + 1, events.size());
    LicenceEvent event = events.get(events.size() - 1);
    Assert.assertEquals("The requested url 'http://evil.example/x' is not accepted by the licenced public urls "
            + "'shop.example, intra*, *.acme.example'", event.getMessage());
    event.confirm();
    // A confirmed event is no longer counted, and a repeated refusal does not create a new one, so
    // the count stays at before + 1.
    Assert.assertFalse(urls.matches("http://evil.example/x"));
    Assert.assertEquals(before + 1, LicenceEventManager.getInstance().getUnconfirmedLicenceEvents().size());
  }

  @Test
  public void signatureThatIsNotBase64IsRefused() throws Exception
  {
    String content = SigUtil.createSignedLicence(licence(), KEYS.getPrivate());
    String[] lines = content.split("\n");
    // Replaces the second-to-last line of the signed content, where this test expects the
    // signature, with text that is not Base64; verification must return false rather than throw.
    lines[lines.length - 2] = "not*base64!";
    Assert.assertFalse(SigUtil.verifySignedLicence(String.join("\n", lines), KEYS.getPublic()));
  }

  private static Licence licence()
  {
    Licence licence = new Licence("Enterprise", "SN-1");
    licence.setParameter("licence.type", "Enterprise Edition");
    licence.setParameter("licence.keyversion", "axonivy/10000");
    licence.setParameter("licence.valid.until", "2999-12-31");
    return licence;
  }

  /**
   * Copies the base licence, overrides one parameter, signs the result and expects LicenceVerifier
   * to refuse it with the given message prefix.
   */
  private static void assertRefusedWith(String key, String value, String message) throws Exception
  {
    Licence licence = licence();
    licence.setParameter(key, value);
    SignedLicence signed = SigUtil.signLicence(licence, KEYS.getPrivate());
    assertRefused(message, () -> new LicenceVerifier(signed, KEYS.getPublic()).verify());
  }

  private interface Check
  {
    void run() throws InvalidLicenceException;
  }

  /**
   * Passes only when check throws InvalidLicenceException with a message starting with the given
   * text; a normal return fails the test.
   */
  private static void assertRefused(String message, Check check)
  {
    try
    {
      check.run();
      Assert.fail();
    }
    catch (InvalidLicenceException ex)
    {
      Assert.assertTrue(ex.getMessage(), ex.getMessage().startsWith(message));
    }
  }
}
