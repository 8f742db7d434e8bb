// Stand-in for the host framework's Base64 codec.
package javax.baja.nre.util;

public final class Base64
{
  public static String encode(byte[] bytes) { return java.util.Base64.getEncoder().encodeToString(bytes); }
}
