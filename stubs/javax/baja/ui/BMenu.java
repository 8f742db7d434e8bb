// Stand-in for the workbench's menu: separators and command items, in slot order.
package javax.baja.ui;

import java.io.PrintStream;

public class BMenu
  extends BWidget
{
  public void add(String name, Command command) { add(name, new Item(command)); }

  public Command[] getCommands()
  {
    Item[] items = getChildren(Item.class);
    Command[] commands = new Command[items.length];
    for (int i = 0; i < items.length; i++)
      commands[i] = items[i].command;
    return commands;
  }

  /** A menu item: the command it runs. */
  public static class Item
    extends BWidget
  {
    Item(Command command) { this.command = command; }

    public void print(PrintStream out) { out.println(command.getLabel()); }

    private final Command command;
  }
}
