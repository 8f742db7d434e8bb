/*
 * Adds import and export commands to the Workbench menu of a device template. doMakeMenu works
 * like the device container agent: only for components inside a component space, it puts a
 * separator and then Import and Export at the top, so Export ends up first. Export asks for a
 * directory and passes it, with the template wrapped in a one-element array, to
 * ImportExportUtils.exportElements. Import asks for a file and passes it, with the template as the
 * target, to ImportExportUtils.importElements. If the user cancels either dialog, the command does
 * nothing, and both commands return null.
 */
package com.quavivex.comm.wb;

import com.tridium.workbench.nav.BComponentMenuAgent;

import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.BDirectoryChooser;
import javax.baja.ui.file.BFileChooser;
import javax.baja.util.Lexicon;

/**
 * Defines what command is shown in Workbench for a specific object type.
 */

@NiagaraType(
  agent=@AgentOn(types={"dcCommissioning:DeviceTemplate"})
)
public class BDeviceTemplateAgent
  extends BComponentMenuAgent
{
/*
 * Instance of the agent.
 */
  public static final BDeviceTemplateAgent INSTANCE = new BDeviceTemplateAgent();

//////////////////////////////////////////////////////////////////////////
// Overridden Methods
//////////////////////////////////////////////////////////////////////////

/*
 * Make the menu for the given object.  These commands are added after the default commands provided by
 * BComponentMenuAgent.  Set a separator to keep the commands somewhat segregated; and
 * reorder the commands so that they show at the top of the menu.
 */
  public BMenu doMakeMenu(final BWidget owner, final BObject object, final Context ctx)
  {
    BMenu menu;
    BComponent comp;

    menu = super.doMakeMenu(owner, object, ctx);

    comp = (BComponent)object;

    // Components outside a component space get only the default menu, with no separator.
    if (comp.getComponentSpace() != null)
    {
      menu.add("BcpSeparator", new BSeparator());
      menu.reorderToTop(menu.getProperty("BcpSeparator"));

      addImportCommand(menu, owner, object);
      addExportCommand(menu, owner, object);
    }

    return menu;
  }

  /*
  Export command.
  */

  public class LaunchExportCommand
    extends Command
  {
    BComponent comp;

    public LaunchExportCommand(final BWidget owner, final BObject object)
    {
      super(owner, lex, "commands.export");
      comp = (BComponent)object;
    }

    public CommandArtifact doInvoke()
    {
      BOrd ord;
      BDirectoryChooser dc;
      BComponent[] comps;

      // exportElements takes an array of components, so the single template is wrapped in one.
      comps = new BComponent[]{comp};

      dc = BDirectoryChooser.make(getOwner());

      ord = dc.show();
      // A null ord means the directory dialog was cancelled, so nothing is exported.
      if (ord != null)
        ImportExportUtils.exportElements(getOwner(), ord, comps);

      return null;
    }
  }

  /*
  Import command.
   */

  public class LaunchImportCommand
    extends Command
  {
    BComponent comp;

    public LaunchImportCommand(final BWidget owner, final BObject object)
    {
      super(owner, lex, "commands.import");
      comp = (BComponent)object;
    }

    public CommandArtifact doInvoke()
    {
      BFileChooser fc;
      BOrd ord;

      // The open dialog has no filter, so any file can be picked.
      fc = BFileChooser.makeOpen(getOwner());
      ord = fc.show();
      // The chosen file is imported into this template; on cancel nothing happens.
      if (ord != null)
        ImportExportUtils.importElements(getOwner(), comp, ord);

      return null;
    }
  }

//////////////////////////////////////////////////////////////////////////
// Object Type
//////////////////////////////////////////////////////////////////////////

  /*
   * Returns the Type associated with the component.
   */
  public Type getType()
  {
    return TYPE;
  }

  /*
   * The Type for this class.
   */
  public final static Type TYPE = Sys.loadType(BDeviceTemplateAgent.class);

////////////////////////////////////////////////////////////////
// private methods
////////////////////////////////////////////////////////////////

  private final void addExportCommand(final BMenu menu, final BWidget owner, final BObject object)
  {
    final LaunchExportCommand exportCommand;

    exportCommand = new LaunchExportCommand(owner, object);
    menu.add("Export", exportCommand);
    // addImportCommand runs first in doMakeMenu, so this reorder puts Export above Import.
    menu.reorderToTop(menu.getProperty("Export"));
  }

  private final void addImportCommand(final BMenu menu, final BWidget owner, final BObject object)
  {
    final LaunchImportCommand importCommand;

    importCommand = new LaunchImportCommand(owner, object);
    menu.add("Import", importCommand);
    // Moves Import above the separator that was placed at the top just before it.
    menu.reorderToTop(menu.getProperty("Import"));
  }

////////////////////////////////////////////////////////////////
// static constants
////////////////////////////////////////////////////////////////

  public static final Lexicon lex = Lexicon.make("dcCommissioning");
  // Shares the module's logger name with the lexicon above.
  public static final Logger log = Logger.getLogger("dcCommissioning");
}
