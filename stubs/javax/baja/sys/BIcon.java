// Stand-in for the host framework's icon reference (a file name of the standard icon set).
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon std(String name) { return new BIcon(name); }

  private BIcon(String name) { this.name = name; }

  public String encodeToString() { return name; }

  public BObject decodeFromString(String s) { return std(s); }

  private final String name;
}
