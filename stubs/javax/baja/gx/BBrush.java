// Stand-in for the graphics brush: a solid colour.
package javax.baja.gx;

public final class BBrush
{
  public static BBrush makeSolid(BColor color) { return new BBrush(color); }

  private BBrush(BColor color) { this.color = color; }

  public BColor getColor() { return color; }

  private final BColor color;
}
