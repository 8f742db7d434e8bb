// Stand-in for the workbench manager's controller: the view's commands (new, edit, discover,
// add, match, cancel), discovery and drops.
package javax.baja.workbench.mgr;

import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.folder.BFolderManager;

public abstract class MgrController
{
  public MgrController(BFolderManager manager)
  {
    this.manager = manager;
    newCommand = new MgrCommand(manager, "New");
    edit = new MgrCommand(manager, "Edit");
    discover = new MgrCommand(manager, "Discover")
    {
      public CommandArtifact doInvoke() throws Exception { return doDiscover(null); }
    };
    addCommand = new MgrCommand(manager, "Add")
    {
      public CommandArtifact doInvoke() throws Exception { return addDiscoveries(); }
    };
    match = new MgrCommand(manager, "Match");
    cancel = new MgrCommand(manager, "Cancel discovery");
  }

  public BFolderManager getManager() { return manager; }

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] { newCommand, edit, discover, addCommand, match, cancel }; }

  /** The view's commands, made once. */
  public IMgrCommand[] getCommands()
  {
    if (commands == null)
      commands = makeCommands();
    return commands;
  }

  public static IMgrCommand[] append(IMgrCommand[] a, IMgrCommand[] b)
  {
    IMgrCommand[] all = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  public void updateCommands() {}

  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }

  public CommandArtifact drop(BMgrTable table, TransferContext cx) throws Exception { return null; }

  public BComponent[] getSelectedComponents() { return manager.getModel().getTable().getSelectedComponents(); }

  /** Adds a component for each highlighted discovery that has a type, its cells from toRow. */
  private CommandArtifact addDiscoveries() throws Exception
  {
    MgrLearn learn = manager.getLearn();
    for (Object discovery : learn.getSelectedDiscoveries())
    {
      MgrTypeInfo[] types = learn.toTypes(discovery);
      if (types == null || types.length == 0)
        continue;
      // The component is added straight to the target, with its first type, its cells from toRow
      // and the name the name column gives. There is no dialog to edit it first, unlike the
      // workbench's Add, which opens one before adding.
      MgrEditRow row = new MgrEditRow(manager.getModel().newInstance(types[0]));
      learn.toRow(discovery, row);
      manager.getTarget().add(row.getName(), row.getComponent());
    }
    return null;
  }

  public interface IMgrCommand
  {
    String getLabel();

    int getFlags();

    boolean isEnabled();

    CommandArtifact invoke() throws Exception;
  }

  public static class MgrCommand
    extends Command
    implements IMgrCommand
  {
    public MgrCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }

    public MgrCommand(BWidget owner, String label) { super(owner, label); }
  }

  public static class MgrToggleCommand
    extends MgrCommand
  {
    public MgrToggleCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    private boolean selected;
  }

  protected final MgrCommand newCommand;
  protected final MgrCommand edit;
  protected final MgrCommand discover;
  protected final MgrCommand addCommand;
  protected final MgrCommand match;
  protected final MgrCommand cancel;
  private final BFolderManager manager;
  private IMgrCommand[] commands;
}
