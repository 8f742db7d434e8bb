// Stand-in for the BACnet driver's device address: its MAC address, here the 4 bytes of the IP
// address the REST client connects to. Encoded as the dotted address.
package javax.baja.bacnet;

import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BBacnetAddress
  extends BSimple
{
  public static final BBacnetAddress DEFAULT = make("0.0.0.0");

  public static BBacnetAddress make(String ip)
  {
    String[] parts = ip.trim().split("\\.");
    byte[] mac = new byte[parts.length];
    for (int i = 0; i < parts.length; i++)
      mac[i] = (byte)Integer.parseInt(parts[i]);
    return new BBacnetAddress(mac);
  }

  private BBacnetAddress(byte[] mac) { this.mac = mac; }

  public BBacnetOctetString getMacAddress() { return BBacnetOctetString.make(mac); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (byte b : mac)
      s.append(s.length() > 0 ? "." : "").append(b & 0xff);
    return s.toString();
  }

  public BObject decodeFromString(String s) { return make(s); }

  private final byte[] mac;
}
