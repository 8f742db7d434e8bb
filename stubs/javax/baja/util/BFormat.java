// Stand-in for the host framework's text format, used here for display names (plain text).
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BFormat
  extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  /**
   * Gives the pattern unchanged, unlike the framework's format, which expands the %...% scripts in
   * it against the target.
   */
  public String format(Object target) { return pattern; }

  public String encodeToString() { return pattern; }

  public BObject decodeFromString(String s) { return make(s); }

  private final String pattern;
}
