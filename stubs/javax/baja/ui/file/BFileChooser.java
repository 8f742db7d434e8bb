// Stand-in for the workbench's file chooser, on the console: it asks for a path (empty: cancel)
// and gives a local:|file: ord.
package javax.baja.ui.file;

import java.io.File;

import javax.baja.naming.BOrd;
import javax.baja.space.BSpace;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BFileChooser
{
  public static BFileChooser makeOpen(BWidget owner) { return new BFileChooser("open"); }

  public static BFileChooser makeSave(BWidget owner) { return new BFileChooser("save"); }

  BFileChooser(String what) { this.what = what; }

  /**
   * The extension is ignored in this stub, unlike the workbench filter, which shows only files
   * with it.
   */
  public void addFilter(ExtFileFilter filter) { this.filter = " (" + filter + ")"; }

  public void setSpaces(BSpace[] spaces) {}

  /**
   * Ignored in this stub, unlike the workbench chooser, which opens in that directory.
   */
  public void setCurrentDirectory(BOrd dir) {}

  public void setDefaultFileName(String name) { this.defaultName = name; }

  /** The chosen file, null when cancelled. */
  public BOrd show()
  {
    String path = BDialog.ask("[" + what + "] path" + filter + (defaultName == null ? "" : ", a directory takes " + defaultName) + " (empty: cancel): ");
    if (path.isEmpty())
      return null;
    File file = new File(path).getAbsoluteFile();
    if (file.isDirectory() && defaultName != null)
      file = new File(file, defaultName);
    return BOrd.make("local:|file:" + file.getPath());
  }

  private final String what;
  private String filter = "";
  private String defaultName;
}
