// Stand-in for the host framework's unit of measure, known by its name.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit
  extends BSimple
{
  public static final BUnit DEFAULT = getUnit("null");

  public static BUnit getUnit(String name) { return new BUnit(name); }

  private BUnit(String name) { this.name = name; }

  public String encodeToString() { return name; }

  public BObject decodeFromString(String s) { return getUnit(s); }

  private final String name;
}
