// Stand-in for the host framework's long value; only its decoder is used.
package javax.baja.sys;

public final class BLong
{
  public static long decode(String s) { return Long.parseLong(s.trim()); }
}
