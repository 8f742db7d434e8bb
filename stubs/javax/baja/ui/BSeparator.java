// Stand-in for the workbench's menu separator.
package javax.baja.ui;

import java.io.PrintStream;

public class BSeparator
  extends BWidget
{
  public void print(PrintStream out) { out.println("----"); }
}
