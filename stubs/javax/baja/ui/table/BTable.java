// Stand-in for the workbench's table: rows of a model, some highlighted (selected), painted by
// a cell renderer. It prints each row behind the colour its renderer paints.
package javax.baja.ui.table;

import java.util.Set;
import java.util.TreeSet;

import javax.baja.gx.Graphics;
import javax.baja.ui.BWidget;

public abstract class BTable
  extends BWidget
{
  public abstract TableModel getModel();

  public void setCellRenderer(TableCellRenderer renderer)
  {
    this.renderer = renderer;
    renderer.table = this;
  }

  public TableSelection getSelection() { return selection; }

  /** The colour the renderer paints behind a row. */
  public String background(int row)
  {
    Graphics g = new Graphics();
    TableCellRenderer.Cell cell = new TableCellRenderer.Cell();
    cell.row = row;
    cell.selected = selection.isSelected(row);
    cell.width = 100;
    cell.height = 20;
    renderer.paintCellBackground(g, cell);
    return g.getFilled() == null ? "-" : g.getFilled().getColor().toString();
  }

  public static class TableSelection
  {
    /** Selects only that row. */
    public void select(int row)
    {
      rows.clear();
      rows.add(row);
    }

    public void select(int[] rows)
    {
      this.rows.clear();
      for (int row : rows)
        this.rows.add(row);
    }

    public boolean isSelected(int row) { return rows.contains(row); }

    public int[] getRows() { return rows.stream().mapToInt(Integer::intValue).toArray(); }

    private final Set<Integer> rows = new TreeSet<>();
  }

  private TableCellRenderer renderer = new TableCellRenderer();
  private final TableSelection selection = new TableSelection();
}
