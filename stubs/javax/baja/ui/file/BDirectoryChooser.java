// Stand-in for the workbench's directory chooser, on the console.
package javax.baja.ui.file;

import javax.baja.ui.BWidget;

public class BDirectoryChooser
  extends BFileChooser
{
  public static BDirectoryChooser make(BWidget owner) { return new BDirectoryChooser(); }

  private BDirectoryChooser() { super("directory"); }
}
