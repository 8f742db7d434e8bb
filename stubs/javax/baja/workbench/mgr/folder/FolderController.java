// Stand-in for the workbench folder manager's controller: a new-folder command besides the
// manager's.
package javax.baja.workbench.mgr.folder;

import javax.baja.workbench.mgr.MgrController;

public class FolderController
  extends MgrController
{
  public FolderController(BFolderManager manager)
  {
    super(manager);
    newFolder = new MgrCommand(manager, "New folder");
  }

  protected IMgrCommand[] makeCommands() { return append(super.makeCommands(), new IMgrCommand[] { newFolder }); }

  protected final MgrCommand newFolder;
}
