// Stand-in for the workbench's table cell renderer: paints a cell's background, the selection
// colour for a highlighted row, white otherwise.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  public BTable getTable() { return table; }

  protected void paintCellBackground(Graphics g, Cell cell)
  {
    g.setBrush(cell.selected ? getSelectionBackground(cell) : BBrush.makeSolid(BColor.white));
    g.fillRect(0, 0, cell.width, cell.height);
  }

  protected BBrush getSelectionBackground(Cell cell) { return BBrush.makeSolid(BColor.make(51, 153, 255)); }

  public static class Cell
  {
    public int row;
    public boolean selected;
    public double width;
    public double height;
  }

  BTable table;
}
