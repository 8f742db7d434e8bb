// Stand-in for the workbench manager's edit row: the cells of a new component before it is
// added; the name column gives its name.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  public MgrEditRow(BComponent component) { this.component = component; }

  public void setCell(MgrColumn column, BValue value)
  {
    if (column instanceof MgrColumn.Name)
      name = value.toString(null);
    else if (column instanceof MgrColumn.Prop)
      component.set(((MgrColumn.Prop)column).getProperty(), value);
  }

  public BComponent getComponent() { return component; }

  public String getName() { return name; }

  private final BComponent component;
  private String name;
}
