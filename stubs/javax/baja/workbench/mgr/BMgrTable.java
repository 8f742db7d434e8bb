// Stand-in for the workbench manager's table: the model's rows, printed with their colour.
package javax.baja.workbench.mgr;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.ui.table.BTable;

public class BMgrTable
  extends BTable
{
  public BMgrTable(MgrModel model) { this.model = model; }

  public MgrModel getModel() { return model; }

  public BComponent[] getSelectedComponents()
  {
    List<BComponent> list = new ArrayList<>();
    BComponent[] rows = model.getRows();
    for (int row : getSelection().getRows())
      if (row < rows.length)
        list.add(rows[row]);
    return list.toArray(new BComponent[0]);
  }

  /** Each row: its number, '*' when highlighted, its background colour and its cells. */
  public void print(PrintStream out)
  {
    MgrColumn[] columns = model.getColumns();
    StringBuilder header = new StringBuilder("          ");
    for (MgrColumn c : columns)
      header.append(" | ").append(c.getLabel());
    out.println(header);
    BComponent[] rows = model.getRows();
    for (int i = 0; i < rows.length; i++)
    {
      StringBuilder line = new StringBuilder(String.format("%2d%s %s", i, getSelection().isSelected(i) ? "*" : " ", background(i)));
      for (MgrColumn c : columns)
        line.append(" | ").append(c.text(rows[i]));
      out.println(line);
    }
  }

  private final MgrModel model;
}
