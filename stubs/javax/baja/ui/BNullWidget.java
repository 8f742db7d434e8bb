// Stand-in for the workbench's empty widget.
package javax.baja.ui;

import java.io.PrintStream;

public class BNullWidget
  extends BWidget
{
  public void print(PrintStream out) {}
}
