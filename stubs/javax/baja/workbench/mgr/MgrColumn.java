// Stand-in for the workbench manager's table column: a label and the value of a row.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;

public class MgrColumn
{
  public MgrColumn(String label, int flags) { this.label = label; }

  public String getLabel() { return label; }

  public Object get(Object row) { return null; }

  /** The cell text of a row. */
  public String text(Object row)
  {
    Object v = get(row);
    return v == null ? "" : v instanceof BObject ? ((BObject)v).toString(null) : String.valueOf(v);
  }

  /** A property of the row. */
  public static class Prop
    extends MgrColumn
  {
    public Prop(String label, Property property, int flags)
    {
      super(label, flags);
      this.property = property;
    }

    public Property getProperty() { return property; }

    public Object get(Object row) { return ((BComponent)row).get(property.getName()); }

    private final Property property;
  }

  /** The name of the row. */
  public static class Name
    extends MgrColumn
  {
    public Name(int flags) { super("Name", flags); }

    public Object get(Object row) { return ((BComponent)row).getName(); }
  }

  /** The type of the row. */
  public static class Type
    extends MgrColumn
  {
    public Type(int flags) { super("Type", flags); }

    public Object get(Object row) { return ((BObject)row).getType().toString(); }
  }

  private final String label;
}
