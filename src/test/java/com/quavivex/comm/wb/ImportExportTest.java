/*
 * Drives the container's and template's menu items as their menu agents make them, with dialog
 * answers fed through System.in, and checks the files and state left: a set point CSV with the
 * settings separator, an import that reports bad values and unmatched rows and starts a write job,
 * and a zipped bog export of the template imported back over later edits.
 */
package com.quavivex.comm.wb;

import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BSetPoint;
import com.quavivex.comm.BVariableTemplate;
import com.quavivex.comm.StationTest;
import com.quavivex.comm.enums.BEnumCsvSeparator;
import com.quavivex.comm.jobs.BWriteConfigSetpointsJob;
import com.tridium.workbench.nav.BComponentMenuAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** W4 to W6: the container's set point CSV export and import, the template's export and import. */
public class ImportExportTest
  extends StationTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void exportWritesTheImportedValuesWithTheSettingsSeparator() throws Exception
  {
    start();
    addImages();
    wizard.getSettings().setCsvSeparator(BEnumCsvSeparator.semicolon);
    // The last row ends with an empty cell, which the export must reproduce exactly.
    String cells = "name;tempSp\nECY1;22.5\nFloor1$2fECY2;23.0\nFloor1$2fECY3;";
    // Answers for the import dialogs: choose a file, give its path, then cancel the write, so the
    // values are only loaded.
    ManagerTest.answer("select file\n" + csv("in.csv", cells) + "\ncancel\n");
    menu(new BDeviceContainerAgent(), devices, "Import set point configuration");

    // Only the folder is answered; the export names the file setPointConfig.csv itself.
    ManagerTest.answer(dir.getRoot().getPath() + "\n");
    menu(new BDeviceContainerAgent(), devices, "Export set point configuration");

    assertEquals(cells, Files.readString(new File(dir.getRoot(), "setPointConfig.csv").toPath()));
  }

  @Test
  public void importLoadsTheMatchingRowsAndWritesThemToTheDevices() throws Exception
  {
    startWithControllers();
    addImages();
    ((BSetPoint)devices.getDeviceTemplate().get("fan_set")).setConfigured(true);
    // bad.csv uses commas and has one value that is no number; good.csv, chosen next, uses | with
    // an extra column and a row for an unknown device.
    File bad = csv("bad.csv", "name,tempSp\nECY1,22.5\nFloor1$2fECY2,abc\n");
    File good = csv("good.csv", "name|tempSp|other\nECY1|22.5|x\nFloor1$2fECY2|23|x\nNowhere|1|x\n");

    ManagerTest.answer("select file\n" + bad + "\nselect file\n" + good + "\nwrite to devices\n");
    menu(new BDeviceContainerAgent(), devices, "Import set point configuration");

    String out = console();
    assertTrue(out.contains("1 values could not be converted (device, set point):\n(Floor1$2fECY2,tempSp)"));
    assertTrue(out.contains("File read; the values are loaded into the devices.\nSet points:\n1\n"));
    assertTrue(out.contains("Matching devices:\n2\n"));
    // Of good.csv, ECY1 and Floor1$2fECY2 match, Nowhere has no device and Floor1$2fECY3 has no
    // row.
    assertTrue(out.contains("Devices without a row:\nFloor1$2fECY3\nRows without a device:\n1\n"));
    assertEquals(BDouble.make(22.5), image("ECY1").getSetPoints().get("tempSp"));
    assertEquals(BDouble.make(23), image("Floor1$2fECY2").getSetPoints().get("tempSp"));
    assertNull(image("Floor1$2fECY3").getSetPoints().get("tempSp"));
    assertTrue(((BSetPoint)devices.getDeviceTemplate().get("tempSp_set")).getConfigured());
    assertFalse("no column for fan", ((BSetPoint)devices.getDeviceTemplate().get("fan_set")).getConfigured());

    BWriteConfigSetpointsJob job = get("slot:/Services/JobService").getChildren(BWriteConfigSetpointsJob.class)[0];
    await(job);
    assertEquals(job.getFailureCause(), "success", job.getJobState());
    assertTrue(job.log().getItems().containsAll(Arrays.asList("Write ok: ECY1", "Write ok: Floor1$2fECY2")));
  }

  @Test
  public void templateExportedToABogIsImportedBackKeepingHiddenSlots() throws Exception
  {
    start();
    BDeviceTemplate template = devices.getDeviceTemplate();

    ManagerTest.answer(dir.getRoot().getPath() + "\n");
    menu(new BDeviceTemplateAgent(), template, "Export");
    // The export's file name carries a timestamp of digit pairs; exactly one such file is
    // expected.
    File[] files = dir.getRoot().listFiles((d, name) -> name.matches("dcCommissioning_DeviceTemplate_\\d\\d\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.bog"));
    assertEquals(1, files.length);
    // A zip archive starts with the byte 'P', so the bog is written compressed.
    assertEquals("zipped", 'P', Files.readAllBytes(files[0].toPath())[0]);

    // Three edits after the export, a removed command, a changed index and an added variable,
    // which the import must all undo.
    template.remove("fanOn");
    ((BVariableTemplate)template.get("temp")).setVariableIndex(9);
    template.add("extra", new BVariableTemplate());
    ManagerTest.answer(files[0].getPath() + "\n");
    menu(new BDeviceTemplateAgent(), template, "Import");

    assertTrue(console().contains("[info] Import: The device template was imported."));
    assertEquals("fan", ((BCommand)template.get("fanOn")).getCommandVariableName());
    assertEquals(2, ((BVariableTemplate)template.get("temp")).getVariableIndex());
    assertNull(template.get("extra"));
    assertEquals(1, template.getCmd().getVariableIndex());

    // Importing into a plain container keeps its hidden cmd at index 0 instead of the file's 1,
    // while delay and temp take the file's values.
    BDeviceContainer plain = new BDeviceContainer();
    wizard.add("plain", plain);
    ManagerTest.answer(files[0].getPath() + "\n");
    menu(new BDeviceTemplateAgent(), plain.getDeviceTemplate(), "Import");
    assertEquals("hidden cmd kept", 0, plain.getDeviceTemplate().getCmd().getVariableIndex());
    assertEquals(1, plain.getDeviceTemplate().getDelay().getVariableIndex());
    assertEquals(2, ((BVariableTemplate)plain.getDeviceTemplate().get("temp")).getVariableIndex());
  }

  /** Runs the item of the component's menu, as its menu agent makes it. */
  private static void menu(BComponentMenuAgent agent, BComponent c, String item) throws Exception
  {
    // Items with another label are skipped, so a wrong label runs nothing and shows only at the
    // later assertions.
    for (Command command : agent.doMakeMenu(new BWidget(), c, null).getCommands())
      if (command.getLabel().equals(item))
        command.invoke();
  }

  private File csv(String name, String content) throws Exception
  {
    File f = new File(dir.getRoot(), name);
    Files.writeString(f.toPath(), content);
    return f;
  }

}
