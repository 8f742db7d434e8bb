// Stand-in for the graphics colour; printed as #rrggbb.
package javax.baja.gx;

public final class BColor
{
  public static final BColor white = make(255, 255, 255);
  public static final BColor orange = make(255, 200, 0);

  public static BColor make(int r, int g, int b) { return new BColor(r, g, b); }

  private BColor(int r, int g, int b) { this.rgb = (r << 16) | (g << 8) | b; }

  public String toString() { return String.format("#%06x", rgb); }

  private final int rgb;
}
