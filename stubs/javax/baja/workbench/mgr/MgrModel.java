// Stand-in for the workbench manager's model: its columns, its table and the rows, the target's
// children of the included types.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.mgr.folder.BFolderManager;

public abstract class MgrModel
  implements TableModel
{
  public MgrModel(BFolderManager manager) { this.manager = manager; }

  public BFolderManager getManager() { return manager; }

  /** Makes the columns and the table, then loads the manager's target. */
  public void init()
  {
    columns = makeColumns();
    table = makeTable();
    load(manager.getTarget());
  }

  protected BMgrTable makeTable() { return new BMgrTable(this); }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public MgrColumn[] getColumns() { return columns; }

  public BMgrTable getTable() { return table; }

  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  public Type[] getIncludeTypes() { return new Type[] { BComponent.TYPE }; }

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return type.newInstance(); }

  public void load(BComponent target)
  {
    List<BComponent> list = new ArrayList<>();
    for (BComponent child : target.getChildComponents())
      for (Type t : getIncludeTypes())
        if (child.getType().is(t) && !list.contains(child))
          list.add(child);
    rows = list.toArray(new BComponent[0]);
  }

  public BComponent[] getRows() { return rows; }

  public Object[] getColumnValues(int column)
  {
    Object[] values = new Object[rows.length];
    for (int i = 0; i < rows.length; i++)
      values[i] = columns[column].get(rows[i]);
    return values;
  }

  private final BFolderManager manager;
  private MgrColumn[] columns = new MgrColumn[0];
  private BMgrTable table;
  private BComponent[] rows = new BComponent[0];
}
