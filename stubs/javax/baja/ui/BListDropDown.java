// Stand-in for the workbench's drop-down list: it asks for an item by number or text.
package javax.baja.ui;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class BListDropDown
  extends BWidget
{
  public BList getList() { return list; }

  public void setSelectedIndex(int index) { selected = index; }

  public Object getSelectedItem() { return selected < 0 ? null : list.items.get(selected); }

  public void print(PrintStream out)
  {
    for (int i = 0; i < list.items.size(); i++)
      out.println((i == selected ? " * " : "   ") + i + ": " + list.items.get(i));
  }

  public void ask()
  {
    String answer = BDialog.ask("choose [" + getSelectedItem() + "]: ");
    for (int i = 0; i < list.items.size(); i++)
      if (answer.equals(String.valueOf(i)) || answer.equals(String.valueOf(list.items.get(i))))
        selected = i;
  }

  public static class BList
  {
    public void addItem(Object item) { items.add(item); }

    private final List<Object> items = new ArrayList<>();
  }

  private final BList list = new BList();
  private int selected = -1;
}
