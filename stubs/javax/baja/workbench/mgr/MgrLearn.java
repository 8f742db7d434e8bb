// Stand-in for the workbench manager's learn (discovery) pane: the discovery job, its root
// discoveries shown as a tree table, some highlighted.
package javax.baja.workbench.mgr;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.mgr.folder.BFolderManager;

public abstract class MgrLearn
{
  public MgrLearn(BFolderManager manager) { this.manager = manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public boolean isDepthExpandable(int depth) { return false; }

  public boolean hasChildren(Object discovery) { return false; }

  public Object[] getChildren(Object discovery) { return new Object[0]; }

  public boolean isGroup(Object discovery) { return false; }

  public MgrTypeInfo[] toTypes(Object discovery) { return null; }

  public void toRow(Object discovery, MgrEditRow row) throws Exception {}

  public BImage getIcon(Object discovery) { return null; }

  public boolean isExisting(Object discovery, BComponent existing) { return false; }

  public BJob getJob() { return job; }

  /** Shows that job; the manager hears its events. */
  public void setJob(BOrd ord)
  {
    job = (BJob)ord.resolve().get();
    job.subscribe(manager::handleComponentEvent);
  }

  public void updateRoots(Object[] roots) { this.roots = roots; }

  public BTable.TableSelection getSelection() { return selection; }

  /** The rows: the roots, each group followed by its children while the depth is expandable. */
  public Object[] getRows()
  {
    List<Object> rows = new ArrayList<>();
    expand(roots, 0, rows);
    return rows.toArray();
  }

  private void expand(Object[] discoveries, int depth, List<Object> rows)
  {
    for (Object d : discoveries)
    {
      rows.add(d);
      if (hasChildren(d) && isDepthExpandable(depth))
        expand(getChildren(d), depth + 1, rows);
    }
  }

  public Object[] getSelectedDiscoveries()
  {
    Object[] rows = getRows();
    List<Object> list = new ArrayList<>();
    for (int row : selection.getRows())
      if (row < rows.length)
        list.add(rows[row]);
    return list.toArray();
  }

  /** Each row: its number, '*' when highlighted, "group" or "exists", and its cells. */
  public void print(PrintStream out)
  {
    if (columns == null)
      columns = makeColumns();
    StringBuilder header = new StringBuilder("          ");
    for (MgrColumn c : columns)
      header.append(" | ").append(c.getLabel());
    out.println(header);
    Object[] rows = getRows();
    for (int i = 0; i < rows.length; i++)
    {
      String mark = isGroup(rows[i]) ? "group" : "";
      for (BComponent existing : manager.getModel().getRows())
        if (isExisting(rows[i], existing))
          mark = "exists";
      StringBuilder line = new StringBuilder(String.format("%2d%s %-6s", i, selection.isSelected(i) ? "*" : " ", mark));
      for (MgrColumn c : columns)
        line.append(" | ").append(c.text(rows[i]));
      out.println(line);
    }
  }

  private final BFolderManager manager;
  private final BTable.TableSelection selection = new BTable.TableSelection();
  private BJob job;
  private Object[] roots = new Object[0];
  private MgrColumn[] columns;
}
