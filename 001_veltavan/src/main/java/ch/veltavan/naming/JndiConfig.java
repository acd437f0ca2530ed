/*
 * Mutable JNDI connection settings that turn into an environment table for an initial context. The
 * defaults pick the JDK LDAP context factory with simple authentication; URL, user name and
 * password start unset. Each createEnvironment call builds a new table, so later setter calls do
 * not change tables handed out before.
 */
package ch.veltavan.naming;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * The settings of a JNDI directory connection, by default to an LDAP server.
 */
public class JndiConfig
{
  /**
   * Setting this or authenticationKind to null leaves its key out of the environment.
   */
  private String initialContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
  private String providerUrl;
  private String authenticationKind = "simple";
  private String userName;
  private String password;

  public String getInitialContextFactory()
  {
    return initialContextFactory;
  }

  public void setInitialContextFactory(String initialContextFactory)
  {
    this.initialContextFactory = initialContextFactory;
  }

  public String getProviderUrl()
  {
    return providerUrl;
  }

  /**
   * @param providerUrl e.g. ldap://host:389/dc=example,dc=com, see {@link JndiUtil#fixWrongEncodedLdapUrl(String)}
   */
  public void setProviderUrl(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  public String getAuthenticationKind()
  {
    return authenticationKind;
  }

  /**
   * @param authenticationKind "none", "simple" or a SASL mechanism
   */
  public void setAuthenticationKind(String authenticationKind)
  {
    this.authenticationKind = authenticationKind;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * @return the environment for an initial context; settings that are null are left out
   */
  public Hashtable<String, Object> createEnvironment()
  {
    // A Hashtable, because the InitialContext constructors take one.
    Hashtable<String, Object> environment = new Hashtable<>();
    putIfSet(environment, Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
    putIfSet(environment, Context.PROVIDER_URL, providerUrl);
    putIfSet(environment, Context.SECURITY_AUTHENTICATION, authenticationKind);
    putIfSet(environment, Context.SECURITY_PRINCIPAL, userName);
    putIfSet(environment, Context.SECURITY_CREDENTIALS, password);
    return environment;
  }

  private static void putIfSet(Hashtable<String, Object> environment, String key, String value)
  {
    // Hashtable rejects null values with a NullPointerException, so unset settings are skipped;
    // with no user name no principal key is written.
    if (value != null)
    {
      environment.put(key, value);
    }
  }
}
