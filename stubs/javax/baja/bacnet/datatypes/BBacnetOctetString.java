// Stand-in for the BACnet octet string.
package javax.baja.bacnet.datatypes;

import java.util.HexFormat;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BBacnetOctetString
  extends BSimple
{
  public static BBacnetOctetString make(byte[] bytes) { return new BBacnetOctetString(bytes.clone()); }

  private BBacnetOctetString(byte[] bytes) { this.bytes = bytes; }

  public byte[] getBytes() { return bytes.clone(); }

  public String encodeToString() { return HexFormat.of().formatHex(bytes); }

  public BObject decodeFromString(String s) { return make(HexFormat.of().parseHex(s)); }

  private final byte[] bytes;
}
