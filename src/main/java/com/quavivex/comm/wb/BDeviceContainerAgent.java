/*
 * Adds set point configuration commands to the Workbench menu of a device container and carries
 * them out. doMakeMenu builds the default menu and, only for components inside a component space,
 * puts a separator, Import and Export at the top. Import hands the container to BImportDialog.
 * Export writes the configured set point values of every device image under the container to a CSV
 * file chosen by the user. ApplyCommand invokes the container's writeConfigSetPoints action, and
 * addApplyCommand builds it only when the template has at least one configured set point.
 */
package com.quavivex.comm.wb;

import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BProcessingWizard;
import com.quavivex.comm.BSetPoint;
import com.quavivex.comm.BSettings;
import com.tridium.workbench.nav.BComponentMenuAgent;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BSpace;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.util.Lexicon;

/**
 * Defines what command is shown in Workbench for a specific object type.
 */

@NiagaraType(
  agent=@AgentOn(types={"dcCommissioning:DeviceContainer"})
)
public class BDeviceContainerAgent
  extends BComponentMenuAgent
{
/*
 * Instance of the agent.
 */
  public static final BDeviceContainerAgent INSTANCE = new BDeviceContainerAgent();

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

    menu = super.doMakeMenu(owner, object, ctx);

    // The cast relies on the agent being registered for DeviceContainer. A component outside a
    // component space gets only the default menu.
    if (((BComponent)object).getComponentSpace() != null)
    {
      menu.add("BcpSeparator", new BSeparator());
      // Each reorderToTop moves its item above all others, so after Import and then Export are
      // added the top order is Export, Import, separator, then the defaults.
      menu.reorderToTop(menu.getProperty("BcpSeparator"));

      addImportCommand(menu, owner, object);
      addExportCommand(menu, owner, object);
    }

    return menu;
  }

  /*
  Import command.
   */

  public class ImportCommand extends Command
  {
    /**
     * The container the menu was built for, captured when the command is created.
     */
    BDeviceContainer deviceContainer;

    public ImportCommand(final BWidget owner, final BObject object)
    {
      super(owner, lex, "commands.importSpConfig");

      deviceContainer = (BDeviceContainer)object;
    }

    public CommandArtifact doInvoke() throws Exception
    {
      // Whatever artifact the import dialog returns is passed back as this command's result.
      return BImportDialog.invoke(getOwner(), deviceContainer);
    }
  }

///////////////////////////////////////////////////////////////////////////
// Export Command
///////////////////////////////////////////////////////////////////////////

  public class ExportCommand
    extends Command
  {
    BDeviceContainer deviceContainer;

    public ExportCommand(final BWidget owner, final BObject object)
    {
      super(owner, lex, "commands.exportSpConfig");

      deviceContainer = (BDeviceContainer)object;
    }

    public CommandArtifact doInvoke()
    {
      BDeviceTemplate deviceTemplate;
      BSetPoint[] setPoints;
      BFileChooser fc;

      deviceTemplate = deviceContainer.getDeviceTemplate();
      // Leasing to depth 2 loads the template's children, so getChildren below can see the set
      // points.
      deviceTemplate.lease(2);

      setPoints = deviceTemplate.getChildren(BSetPoint.class);
      // With no set points at all, the command returns before any file dialog opens.
      if (setPoints.length == 0)
        return null;

      fc = BFileChooser.makeSave(getOwner());
      fc.addFilter(new ExtFileFilter("export file (*.csv)", "csv"));
      fc.setSpaces(new BSpace[]{BFileSystem.INSTANCE});
      fc.setCurrentDirectory(BOrd.make("local:|file:/C:"));
      fc.setDefaultFileName("setPointConfig.csv");

      // show dialog
      final BOrd ord = fc.show();
      // A null ord means the user cancelled the save dialog, so nothing is written.
      if (ord == null)
      {
        return null;
      }

      final BProcessingWizard processingWizard = deviceContainer.getWizard();
      final BSettings settings = processingWizard.getSettings();
      // The settings are leased so their CSV separator is loaded before it is read.
      settings.lease();
      final char separator = settings.getCsvSeparator().get();

      // The configured set point names without "_set", in header order, so every row's values
      // line up with the header columns; each image's setPoints folder holds them by these names.
      final List<String> setPointSvNames = new ArrayList<>();

      final StringBuilder stringBuilder = new StringBuilder();
      // The first column holds each device image's name.
      stringBuilder.append("name" + separator);
      for (final BSetPoint setPoint : setPoints)
      {
        if (setPoint.getConfigured())
        {
          // The column header drops the last four characters of the set point name.
          final String name = setPoint.getName();
          setPointSvNames.add(name.substring(0, name.length() - 4));
          stringBuilder.append(name.substring(0, name.length() - 4)).append(separator);
        }
      }
      // Removes the separator after the last header column; if no set point is configured, it
      // removes the one after "name".
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
      stringBuilder.append('\n');

      final BDeviceImage[] deviceImages = deviceContainer.getChildren(BDeviceImage.class);
      for (final BDeviceImage deviceImage : deviceImages)
      {
        // Each row starts with the image name and then has one cell per header column, in header
        // order.
        stringBuilder.append(deviceImage.getName()).append(separator);

        for (final String svName : setPointSvNames)
        {
          // A missing value still adds a separator, which leaves an empty cell and keeps later
          // columns aligned. Example with separator ';', columns temp and mode, image dev1 with
          // temp 21.5 and no mode: "dev1;" then "21.5;" then ";" gives "dev1;21.5;;", trimmed
          // below to "dev1;21.5;".
          final BSimple simple = (BSimple)deviceImage.getSetPoints().get(svName);
          if (simple != null)
          {
            String str = simple.toString(null);
            if (simple instanceof BEnum)
            {
              // Enums are written as their tag and booleans as true/false, not in their default
              // string form.
              str = ((BEnum)simple).getTag();
            }
            else if (simple instanceof BBoolean)
            {
              str = ((BBoolean)simple).getBoolean() ? "true" : "false";
            }
            stringBuilder.append(str).append(separator);
          }
          else stringBuilder.append(separator);
        }
        // Drops the row's trailing separator before the line break.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append('\n');
      }
      // Drops the last line break, so the file does not end with a newline; with no device images,
      // this is the header's line break.
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);

      // The chosen ord is resolved to a file, and the text is written as UTF-8 bytes.
      final BIFile biFile = (BIFile)ord.resolve().get();
      try (final OutputStream os = biFile.getOutputStream())
      {
        os.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
      }
      catch (final Exception e)
      {
        // A write failure is printed and shown in an error dialog; the command still returns null.
        e.printStackTrace();
        BDialog.error(getOwner(), lex.getText("dialog.config"), lex.getText("dialog.errorPCsvCopying") + ": " + e.getMessage());
      }

      // A null artifact means the command leaves nothing to undo.
      return null;
    }
  }

  /*
  Apply command.
   */

  public class ApplyCommand extends Command
  {
    BDeviceContainer deviceContainer;

    public ApplyCommand(final BWidget owner, final BObject object)
    {
      super(owner, lex, "commands.applySpConfig");

      deviceContainer = (BDeviceContainer)object;
    }

    public CommandArtifact doInvoke()
    {
      // Runs the container's writeConfigSetPoints action with no argument.
      deviceContainer.invoke(BDeviceContainer.writeConfigSetPoints, null);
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
  public final static Type TYPE = Sys.loadType(BDeviceContainerAgent.class);

////////////////////////////////////////////////////////////////
// private methods
////////////////////////////////////////////////////////////////

  private final void addImportCommand(final BMenu menu, final BWidget owner, final BObject object)
  {
    final ImportCommand importCommand;

    importCommand = new ImportCommand(owner, object);
    // The menu slot name "Import" is also used to find the item when moving it to the top.
    menu.add("Import", importCommand);
    menu.reorderToTop(menu.getProperty("Import"));
  }

  private final void addExportCommand(final BMenu menu, final BWidget owner, final BObject object)
  {
    final ExportCommand exportCommand;

    exportCommand = new ExportCommand(owner, object);
    menu.add("Export", exportCommand);
    menu.reorderToTop(menu.getProperty("Export"));
  }

  private final void addApplyCommand(final BMenu menu, final BWidget owner, final BObject object)
  {
    final BDeviceContainer deviceContainer;
    final ApplyCommand applyCommand;
    boolean someConfigured;

    deviceContainer = (BDeviceContainer)object;

    final BDeviceTemplate deviceTemplate = deviceContainer.getDeviceTemplate();
    // As in ExportCommand, leasing to depth 2 makes the template's set points visible.
    deviceTemplate.lease(2);

    final BSetPoint[] setPoints = deviceTemplate.getChildren(BSetPoint.class);
    someConfigured = false;
    // The loop stops at the first configured set point, because one is enough to offer Apply.
    for (final BSetPoint setPoint : setPoints)
    {
      if (setPoint.getConfigured())
      {
        someConfigured = true;
        break;
      }
    }
    // Without any configured set point, Apply is left out of the menu.
    if (someConfigured)
    {
      applyCommand = new ApplyCommand(owner, object);
      menu.add("Apply", applyCommand);
      menu.reorderToTop(menu.getProperty("Apply"));
    }
  }

////////////////////////////////////////////////////////////////
// static constants
////////////////////////////////////////////////////////////////

  public static final Lexicon lex = Lexicon.make("dcCommissioning");
  // The logger uses the same module name as the lexicon.
  public static final Logger log = Logger.getLogger("dcCommissioning");
}
