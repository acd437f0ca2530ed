package ch.veltavan.util;

import ch.veltavan.memory.MemoryLeakDetection;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Network util
 */
public class NetworkUtil
{
  /**
   * Textual forms of the local loopback host: IPv4 and IPv6 spellings and the host name.
   */
  public static final List<String> LOCAL_HOST_ADDRESSES = List.of("127.0.0.1","0:0:0:0:0:0:0:1", "::1", "localhost");

  private static final InetAddress IPV4_ANY_ADDRESS = getIpv4AnyAddress();
  private static final InetAddress IPV6_ANY_ADDRESS = getIpv6AnyAddress();
  private static final InetAddress IPV6_LOOPBACK_ADDRESS = getIpv6LoopbackAddress();
  private static Boolean ipv6Supported;

  private static NetStat osSpecificNetStatImplementation;

  static {
    // On any OS other than Windows or Linux, getBindedPortsOfCurrentProcess throws
    // UnsupportedOperationException.
    if (SystemUtils.IS_OS_WINDOWS) {
      osSpecificNetStatImplementation = new WindowsNetStat();
    } else if (SystemUtils.IS_OS_LINUX) {
      osSpecificNetStatImplementation = new LinuxNetStat();
    } else {
      osSpecificNetStatImplementation = new NotImplementedNetStat();
    }
  }
  
  /**
   * Checks basePort through basePort + range inclusive, e.g. 8080 with range 10 tries 8080 to
   * 8090. The port is only probed, not held, so another process can take it before use.
   */
  public static int findFreePort(int basePort, int range) throws IOException
  {
    int endPort = basePort + range;
    for (int port = basePort; port <= endPort; port++)
    {
      if (!isPortInUse(port))
      {
        return port;
      }
    }
    throw new IOException("No free Port found within range " + basePort + "-" + endPort);
  }

  /**
   * A port counts as used if binding fails on the IPv4 wildcard or, when IPv6 works, on the IPv6
   * wildcard.
   */
  public static boolean isPortInUse(int port)
  {
    if (isSocketInUse(IPV4_ANY_ADDRESS, port))
    {
      return true;
    }

    if (isIpv6Supported())
    {
      return isSocketInUse(IPV6_ANY_ADDRESS, port);
    }

    return false;
  }

  private static boolean isSocketInUse(InetAddress address, int port)
  {
    try (ServerSocket serverSocket = new ServerSocket())
    {
      // With address reuse off, a port still held by a recently closed connection also fails to
      // bind and counts as used.
      serverSocket.setReuseAddress(false);
      serverSocket.bind(new InetSocketAddress(address, port));
    }
    catch (BindException ex)
    {
      return true;
    }
    catch (IOException ex)
    {
      // Any other bind failure, such as missing permission, also reports the port as used.
      return true;
    }

    // Binding succeeded and the socket is already closed here, so the port is free again.
    return false;
  }

  public static boolean isIpv6Supported()
  {
    // Probed once by binding an ephemeral port on ::1, then cached for the life of the JVM.
    if (ipv6Supported == null)
    {
      try (ServerSocket serverSocket = new ServerSocket(0, 50, IPV6_LOOPBACK_ADDRESS))
      {
        ipv6Supported = true;
      }
      catch (IOException ex)
      {
        ipv6Supported = false;
      }
    }
    return ipv6Supported;
  }
  
  private static InetAddress getIpv4AnyAddress()
  {
    byte[] any4 = new byte[4];
    return getInetAddress(any4);

  }

  private static InetAddress getIpv6AnyAddress()
  {
    byte[] any6 = new byte[16];
    return getInetAddress(any6);
  }

  private static InetAddress getIpv6LoopbackAddress()
  {
    byte[] loopback6 = new byte[16];
    loopback6[15] = 1;
    return getInetAddress(loopback6);
  }

  /**
   * getByAddress fails only on an illegal array length, and all callers pass 4 or 16 bytes.
   */
  private static InetAddress getInetAddress(byte[] address)
  {
    try
    {
      return InetAddress.getByAddress(address);
    }
    catch (UnknownHostException ex)
    {
      //can not happen
      return null;
    }
  }

  private static List<InetAddress> getAllInetAddresses() throws SocketException
  {
    ArrayList<InetAddress> allAddresses = new ArrayList<>();
    // Collects the addresses of every interface the JVM reports, with no filtering.
    for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        interfaces.hasMoreElements();)
    {
      NetworkInterface ifc = interfaces.nextElement();
      for (Enumeration<InetAddress> addresses = ifc.getInetAddresses();
          addresses.hasMoreElements();)
      {
        allAddresses.add(addresses.nextElement());
      }
    }
    
    return allAddresses;
  }

  /**
   * IPv4/IPv6 link local addresses do not have to be unique 
   * and are not routed
   * but are used for communication within local network.<br/>
   * For IPv4 link local addresses are in the range 169.254.0.0/16
   * For IPv6 it is fe80::/10
   * @see InetAddress#isLinkLocalAddress()
   *
   * @return all non link local IP addresses of this host
   * @throws SocketException
   */
  public static List<InetAddress> getInetAddressNonLinklocal() throws SocketException
  {
    return getAllInetAddresses().stream()
            .filter(address -> !address.isLinkLocalAddress())
            .collect(Collectors.toList());
  }

  /**
   * Returns all host IP addresses excluding loopback addresses
   *
   * @return a list of all local addresses except loopback addresses
   * @throws SocketException
   */
  public static List<InetAddress> getInetAddressNonLocalhost() throws SocketException
  {
    return getAllInetAddresses().stream()
            .filter(address -> !address.isLoopbackAddress())
            .collect(Collectors.toList());
  }

  public static List<InetAddress> getInetAddressNonLinklocalAndNonLocalhost() throws SocketException
  {
    return getAllInetAddresses().stream()
            .filter(address -> !address.isLoopbackAddress())
            .filter(address -> !address.isLinkLocalAddress())
            .collect(Collectors.toList());
  }

  public static List<InetAddress> getInetAddressIPv4NonLocalhost() throws SocketException
  {
    return getAllInetAddresses().stream()
            .filter(address -> !address.isLoopbackAddress())
            .filter(address -> (address instanceof Inet4Address))
            .collect(Collectors.toList());
  }

  public static List<InetAddress> getInetAddressIPv4Localhost() throws SocketException
  {
    return getAllInetAddresses().stream()
            .filter(address -> address.isLoopbackAddress())
            .filter(address -> (address instanceof Inet4Address))
            .collect(Collectors.toList());
  }

  /**
   * A host name here may trigger a name lookup; unresolvable input returns false.
   */
  public static boolean isIpV6Address(String address)
  {
    try
    {
      InetAddress inetAddress = InetAddress.getByName(address);
      return (inetAddress instanceof Inet6Address);
    }
    catch (UnknownHostException ex)
    {
      // We can ignore this exception
    }
    return false;
  }
  
  /**
   * Get the canonical host name of the local host.
   *
   * @return host name
   * @throws UnknownHostException unexpected
   */
  public static String getLocalHostName() throws UnknownHostException
  {
    final String host = InetAddress.getLocalHost().getCanonicalHostName();
    // Inside a Docker container the canonical lookup can yield 'host.docker.internal', which names
    // the host machine, so the plain local host name is used instead.
    if ("host.docker.internal".equals(host))
    {
      return InetAddress.getLocalHost().getHostName();
    }
    return host;
  }

  /**
   * Get host name, without domain
   *
   * @return host name without domain
   * @throws UnknownHostException unexpected
   */
  public static String getLocalHostNameWithoutDomain() throws UnknownHostException
  {
    String hostName = getLocalHostName();

    // Keeps the text before the first dot, e.g. 'a.b.c' becomes 'a'; a name without dots is
    // unchanged.
    int pos = hostName.indexOf('.');
    if (pos >= 0)
    {
      hostName = hostName.substring(0, pos);
    }

    return hostName;
  }
  /**
   * Get the binded ports of the current process<br>
   * Java has simple support for existing binded ports and can only be binded once more successfully if {@link ServerSocket#setReuseAddress(boolean)} is true
   *
   * @return Set of integer representing the binded ports of the current process
   * @throws java.lang.UnsupportedOperationException if NetStat is not implemented for this operation system
   */
  public static Set<Integer> getBindedPortsOfCurrentProcess() {
    return osSpecificNetStatImplementation.getBindedPortsOfCurrentProcess();
  }

  private static abstract class NetStat {
    /**
     * IOException from running the command is rethrown unchecked; the
     * UnsupportedOperationException of unsupported systems passes through as is.
     */
    Set<Integer> getBindedPortsOfCurrentProcess() {
      try {
        final String netStatOutput = executeNetStat();
        return parseBindedPorts(netStatOutput);
      } catch (IOException ex) {
        throw new RuntimeException("Could not evaluate binded ports of current process", ex);
      }
    }

    /**
     * OS specific netstat call.<br>
     * <p>
     * To evaluate all <b>TCP + LISTEN + PID_OF_CURRENT_PROCESS</b>
     * </p>
     * For Windows <code>> netstat -a -o -n</code>
     * <br>
     * For Linux <code>> ss --tcp --listening --processes --numeric</code>
     *
     * @return the std output of the OS specific netstat invocation
     * @throws java.lang.IOException
     */
    protected abstract String executeNetStat() throws IOException;

    /**
     * Parse the printed output of a netstat invocation.<br>
     * Search for all <b>TCP + LISTEN + PID_OF_CURRENT_PROCESS</b>
     *
     * @param netStatOutput print output of a netstat invocation
     * @return a Set of all binded ports of the current process which are in state LISTEN and of protocol TCP
     * @throws UnsupportedOperationException if NetStat is not implemented for this operation system
     */
    protected abstract Set<Integer> parseBindedPorts(final String netStatOutput);

    protected String executeProcess(ProcessBuilder command) throws IOException {
      // Reads standard output to its end using the platform charset; the exit code is not checked.
      try (final InputStream is = command.start().getInputStream();) {
        return new String(is.readAllBytes(), Charset.defaultCharset());
      }
    }

    protected Integer getCurrentPid() {
      return MemoryLeakDetection.findCurrentJvmId();
    }
  }

  private static class WindowsNetStat extends NetStat {

    @Override
    protected String executeNetStat() throws IOException {
      return executeProcess(new ProcessBuilder().command("netstat","-a","-o","-n"));
    }

    @Override
    protected Set<Integer> parseBindedPorts(final String netStatOutput) {
      final Integer pid = getCurrentPid();
      final Set<Integer> ports = new HashSet<>();
      for (String line : netStatOutput.split("\r\n")) {
        line = line.trim();
        // The space before the PID keeps, e.g., PID 120 from matching a line ending in 17120;
        // requiring LISTENING also skips UDP rows, which have no state.
        if (line.endsWith(" " + pid) &&
                line.contains("LISTENING")) {

          // extract local port
          //sample: TCP [::1]:58317 [::]:0 LISTENING 17120
          //sample: TCP 127.0.0.1:58318 0.0.0.0:0 LISTENING 17120
          if (line.contains("[")) {
            // Bracketed IPv6 addresses contain colons, so the port is taken after ']:' instead of
            // after the first ':'.
            line = StringUtils.substringAfter(line, "]:");
          } else {
            line = StringUtils.substringAfter(line, ":");
          }
          line = StringUtils.substringBefore(line, " ");

          ports.add(Integer.parseInt(line));
        }
      }
      return ports;
    }
  }

  private static class LinuxNetStat extends NetStat {

    @Override
    protected String executeNetStat() throws IOException {
      return executeProcess(new ProcessBuilder().command("ss","--tcp","--listening","--processes","--numeric"));
    }

    @Override
    protected Set<Integer> parseBindedPorts(final String netStatOutput) {
      final Integer pid = getCurrentPid();
      final Set<Integer> ports = new HashSet<>();
      for (String line : netStatOutput.split("\n")) {
        line = line.trim();
        if (line.startsWith("LISTEN")
                && line.contains("pid=" + pid + ",")) {
          // sample: LISTEN 0      5        127.0.0.1:24851      0.0.0.0:*          users:(("java",pid=18053,fd=23))

          // extract local port, the port follows the last ':' (also for IPv6 addresses)
          String[] lineSplitted = line.split("\\s+");
          String ipAndPort = lineSplitted[3];
          String port = StringUtils.substringAfterLast(ipAndPort, ":");

          ports.add(Integer.valueOf(port));
        }
      }
      return ports;
    }

  }

  private static class NotImplementedNetStat extends NetStat{

    @Override
    protected String executeNetStat() {
      throw new UnsupportedOperationException(
              "Netstat for " + SystemUtils.OS_NAME + " is not implemented");
    }

    @Override
    protected Set<Integer> parseBindedPorts(String netStatOutput) {
      throw new UnsupportedOperationException(
              "Netstat for " + SystemUtils.OS_NAME + " is not implemented");
    }
  }
}
