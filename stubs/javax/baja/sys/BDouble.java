// Stand-in for the host framework's double value.
package javax.baja.sys;

public final class BDouble
  extends BSimple
{
  public static BDouble make(double d) { return new BDouble(d); }

  public static final BDouble DEFAULT = make(0);

  private BDouble(double d) { this.d = d; }

  public double getDouble() { return d; }

  public String encodeToString() { return String.valueOf(d); }

  public BObject decodeFromString(String s) { return make(Double.parseDouble(s.trim())); }

  private final double d;
}
