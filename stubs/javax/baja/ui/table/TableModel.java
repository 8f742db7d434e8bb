// Stand-in for the workbench's table model: the values of a column, by row.
package javax.baja.ui.table;

public interface TableModel
{
  Object[] getColumnValues(int column);
}
