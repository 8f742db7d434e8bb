// Stand-in for the graphics context: nothing is drawn; it records the brush of the last fill.
package javax.baja.gx;

public class Graphics
{
  public void setBrush(BBrush brush) { this.brush = brush; }

  public void fillRect(double x, double y, double w, double h) { filled = brush; }

  /** The brush of the last fill, null when nothing was filled. */
  public BBrush getFilled() { return filled; }

  private BBrush brush;
  private BBrush filled;
}
