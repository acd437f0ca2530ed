/*
 * Covers the crypto helpers, password hashing and challenges, and the JNDI helpers. The JNDI part
 * covers filter escaping, LDAP URL encoding, attribute reading, opening a DirContext from a
 * JndiConfig, and LdapTraceToLogger, which turns trace bytes into debug log lines.
 * RecordingFactory lets openDirContext run without a directory server by returning a context that
 * only echoes its environment.
 */
package ch.veltavan.security;

import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;
import ch.veltavan.naming.LdapTraceToLogger;
import ch.veltavan.util.crypto.CryptoUtil;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.spi.InitialContextFactory;

import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Test;

public class TestSecurityAndNaming
{
  @Test
  public void cryptoPasswordsAndChallenges() throws Exception
  {
    // Encryption round-trips non-ASCII text. decrypt returns text it did not produce unchanged,
    // and encrypt maps null to null.
    String encrypted = CryptoUtil.encrypt("s\u00e9cret");
    Assert.assertNotEquals("s\u00e9cret", encrypted);
    Assert.assertEquals("s\u00e9cret", CryptoUtil.decrypt(encrypted));
    Assert.assertEquals("plain text", CryptoUtil.decrypt("plain text"));
    Assert.assertNull(CryptoUtil.encrypt(null));

    // Hashing a value that is already hashed returns it unchanged. passwordMatches falls back to
    // plain comparison when the stored value is not a hash, and it accepts any CharSequence.
    String hash = HashedPasswordVerifier.hash("pw");
    Assert.assertTrue(hash.startsWith("$2a$10$"));
    Assert.assertEquals(hash, HashedPasswordVerifier.hash(hash));
    Assert.assertTrue(HashedPasswordVerifier.passwordMatches("pw", hash));
    Assert.assertFalse(HashedPasswordVerifier.passwordMatches("other", hash));
    Assert.assertTrue(HashedPasswordVerifier.passwordMatches("plain", "plain"));
    Assert.assertTrue(HashedPasswordVerifier.passwordMatches(new StringBuilder("plain"), "plain"));

    // A challenge rebuilt from the same data produces a digest that the original validates. A new
    // Challenge(16) rejects it, and equality follows the data.
    Challenge challenge = new Challenge(16);
    byte[] digest = new Challenge(challenge.getData()).digest("response");
    Assert.assertTrue(challenge.validate(digest, "response"));
    Assert.assertFalse(challenge.validate(digest, "other"));
    Assert.assertFalse(new Challenge(16).validate(digest, "response"));
    Assert.assertEquals(challenge, new Challenge(challenge.getData()));
  }

  @Test
  public void jndiFiltersUrlsAttributesContextsAndTrace() throws Exception
  {
    // Each of *, (, ), backslash and NUL becomes a backslash followed by two lower-case hex
    // digits.
    Assert.assertEquals("a\\2a\\28b\\29\\5c\\00", JndiUtil.escapeFilterAttributeValue("a*(b)\\\0"));
    // The ü is percent-encoded as its two UTF-8 bytes and the space as %20, while the rest of the
    // URL is kept.
    Assert.assertEquals("ldap://h/ou=Z%c3%bcrich%20Ost,dc=x",
            JndiUtil.fixWrongEncodedLdapUrl("ldap://h/ou=Z\u00fcrich Ost,dc=x"));
    BasicAttributes attributes = new BasicAttributes("cn", "Hans");
    attributes.put("guid", new byte[] {0x0a, (byte) 0xff});
    Assert.assertEquals("Hans", JndiUtil.getAttributeValue(attributes, "cn"));
    // Byte-array attributes come back as upper-case hex. A missing attribute gives null.
    Assert.assertEquals("0AFF", JndiUtil.getAttributeValue(attributes, "guid"));
    Assert.assertNull(JndiUtil.getAttributeValue(attributes, "mail"));

    JndiConfig config = new JndiConfig();
    config.setInitialContextFactory(RecordingFactory.class.getName());
    config.setProviderUrl("ldap://directory.example:389/dc=example");
    config.setUserName("cn=admin");
    config.setPassword("secret");
    // The environment built from the config should carry the URL, simple authentication, the
    // principal and the credentials, and the factory returns it unchanged for inspection.
    DirContext context = JndiUtil.openDirContext(config);
    Hashtable<?, ?> environment = context.getEnvironment();
    Assert.assertEquals("ldap://directory.example:389/dc=example", environment.get(Context.PROVIDER_URL));
    Assert.assertEquals("simple", environment.get(Context.SECURITY_AUTHENTICATION));
    Assert.assertEquals("cn=admin", environment.get(Context.SECURITY_PRINCIPAL));
    Assert.assertEquals("secret", environment.get(Context.SECURITY_CREDENTIALS));
    JndiUtil.closeQuietly(context);
    // Without setInitialContextFactory, the JDK's LDAP context factory is used.
    Assert.assertEquals("com.sun.jndi.ldap.LdapCtxFactory", new JndiConfig().createEnvironment().get(Context.INITIAL_CONTEXT_FACTORY));

    java.io.StringWriter out = new java.io.StringWriter();
    Logger logger = Logger.getLogger("test.ldap");
    logger.setLevel(Level.DEBUG);
    logger.setAdditivity(false);
    logger.addAppender(new WriterAppender(new SimpleLayout(), out));
    LdapTraceToLogger trace = new LdapTraceToLogger(logger);
    // Bytes written as an array are buffered, even when they contain CR LF. A line is logged only
    // on the single-byte newline write, and carriage returns are dropped.
    trace.write("0000: 30 0c\r\n".getBytes(StandardCharsets.UTF_8));
    Assert.assertEquals("", out.toString());
    trace.write('\n');
    Assert.assertEquals("DEBUG - 0000: 30 0c" + System.lineSeparator(), out.toString());
    trace.write("0010: 02\r\n\r".getBytes(StandardCharsets.UTF_8));
    trace.write('\n');
    Assert.assertTrue(out.toString(), out.toString().endsWith("DEBUG - 0010: 02" + System.lineSeparator()));
  }

  /** A directory without a server: it hands back the environment it was given. */
  public static class RecordingFactory implements InitialContextFactory
  {
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
    {
      // The lazy InitialDirContext constructor skips creating a default context. getEnvironment
      // hands back the table it received, and close does nothing, so closeQuietly has no effect.
      return new InitialDirContext(true)
      {
        @Override
        public Hashtable<?, ?> getEnvironment()
        {
          return environment;
        }

        @Override
        public void close()
        {
        }
      };
    }
  }
}
