// Stand-in for the workbench's widget. There is no rendering: a widget prints itself on the
// console (its children in order) and asks there for what the user would edit.
package javax.baja.ui;

import java.io.PrintStream;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  /**
   * Does nothing in this stub, unlike the workbench, which schedules a repaint.
   */
  public void repaint() {}

  public void doLayout(BWidget[] children) {}

  /** No shell on the console: nothing to focus. */
  public ShellManager getShellManager() { return null; }

  public void print(PrintStream out)
  {
    for (BWidget child : getChildren(BWidget.class))
      child.print(out);
  }

  /** Asks the user for the values of the editable widgets. */
  public void ask()
  {
    for (BWidget child : getChildren(BWidget.class))
      child.ask();
  }

  public interface ShellManager
  {
    void requestFocus(BWidget widget);
  }
}
