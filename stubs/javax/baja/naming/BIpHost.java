// Stand-in for the host framework's IP host: the address a connection is opened to.
package javax.baja.naming;

public class BIpHost
{
  public BIpHost(String hostName) { this.hostName = hostName; }

  public String getHostName() { return hostName; }

  private final String hostName;
}
