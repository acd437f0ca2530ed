/*
 * Decides whether a URL's host is allowed by a comma-separated pattern list and reports each
 * rejected URL once as an ERROR licence event. The constructor splits, trims and lower-cases the
 * patterns, then sorts them into exact, prefix and suffix sets. Matches lower-cases the host and
 * tries exact, local, prefix and suffix in turn. One instance is cached statically: getInstance()
 * builds it from "*" in demo mode or from the "public.urls" parameter and keeps it until
 * clearInstance, while getInstance(String) always replaces it.
 */
package ch.veltavan.licence.url;

import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.SystemLicence;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the host of urls against the licenced public url patterns.
 * - Patterns ending with wildcard '*' accept hosts that start with the rest of the pattern.
 * - Patterns starting with wildcard '*' accept hosts that end with the rest of the pattern.
 * - Other patterns accept exactly the given host name, e.g. "host.example".
 * - Local hosts are always accepted.
 */
public class PublicUrls
{
  private static final String LICENCE_EVENT_MESSAGE = "The requested url ''{0}'' is not accepted by the licenced public urls ''{1}''";
  private static final String WILDCARD = "*";
  private static PublicUrls instance;
  private final String patterns;
  private final Set<String> hosts;
  private final Set<String> hostsStarts;
  private final Set<String> hostsEnds;
  /**
   * Accepted regardless of patterns; the IPv6 loopback is listed with brackets because URI.getHost
   * returns it that way.
   */
  private final Set<String> hostsLocal = Set.of("localhost", "127.0.0.1", "[0:0:0:0:0:0:0:1]", "[::1]");

  private PublicUrls(String urlPatterns)
  {
    this.patterns = StringUtils.defaultString(urlPatterns);
    // Null patterns become "", giving empty sets so only local hosts pass.
    var h = Arrays.stream(patterns.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).map(String::toLowerCase).collect(Collectors.toSet());
    hosts = h.stream().filter(u -> !u.endsWith(WILDCARD)).filter(u -> !u.startsWith(WILDCARD)).collect(Collectors.toSet());
    // Patterns ending in '*' become prefixes, so "intra*" matches "intranet.local". A lone "*"
    // lands in both wildcard sets as "", which matches any host.
    hostsEnds = h.stream().filter(u -> u.endsWith(WILDCARD)).map(u -> StringUtils.removeEnd(u, WILDCARD)).collect(Collectors.toSet());
    hostsStarts = h.stream().filter(u -> u.startsWith(WILDCARD)).map(u -> StringUtils.removeStart(u, WILDCARD)).collect(Collectors.toSet());
  }

  /**
   * The cached instance outlives later licence changes until clearInstance is called.
   */
  public static PublicUrls getInstance()
  {
    if (SystemLicence.isDemo())
    {
      return getInstance(() -> WILDCARD);
    }
    return getInstance(() -> SystemLicence.getParam("public.urls"));
  }

  public static PublicUrls getInstance(String patterns)
  {
    clearInstance();
    return getInstance(() -> patterns);
  }

  /**
   * The supplier is only evaluated when nothing is cached.
   */
  private static PublicUrls getInstance(Supplier<String> patterns)
  {
    if (instance == null)
    {
      instance = new PublicUrls(patterns.get());
    }
    return instance;
  }

  public static void clearInstance()
  {
    instance = null;
  }

  public boolean matches(String urlToTest)
  {
    // A URL without a host makes getHost return null, which throws NullPointerException here.
    var host = URI.create(urlToTest).getHost().toLowerCase();
    if (hosts.contains(host))
    {
      return true;
    }
    if (hostsLocal.contains(host))
    {
      return true;
    }
    if (hostsEnds.stream().anyMatch(host::startsWith))
    {
      return true;
    }
    if (hostsStarts.stream().anyMatch(host::endsWith))
    {
      return true;
    }
    reportLicenceEvent(urlToTest);
    return false;
  }

  private void reportLicenceEvent(String urlToTest)
  {
    var eventManager = LicenceEventManager.getInstance();
    // Only unconfirmed events suppress a new report, so a confirmed URL is reported again on its
    // next rejection.
    if (urlAlreadyReported(urlToTest, eventManager))
    {
      return;
    }

    eventManager.reportLicenceEvent(LicenceEvent.Level.ERROR, "public.urls", LICENCE_EVENT_MESSAGE, urlToTest, patterns);
  }

  private boolean urlAlreadyReported(String urlToTest, LicenceEventManager eventManager)
  {
    return eventManager.getUnconfirmedLicenceEvents().stream().anyMatch(event -> isEventForUrl(event, urlToTest));
  }

  private boolean isEventForUrl(LicenceEvent event, String urlToTest)
  {
    // The template's doubled quotes become single quotes, and the event must match this formatted
    // text, level and parameter.
    var message = MessageFormat.format(LICENCE_EVENT_MESSAGE, urlToTest, patterns);
    if (event.getLevel() == LicenceEvent.Level.ERROR
        && "public.urls".equals(event.getLicenceParameter())
        && message.equals(event.getMessage()))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new StringBuilder()
        .append("PublicUrls [").append(patterns).append("]")
        .toString();
  }

  public String getPatterns()
  {
    return patterns;
  }
}
