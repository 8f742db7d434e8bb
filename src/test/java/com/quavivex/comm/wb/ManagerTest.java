/*
 * Opens the Device Manager view on device containers as the workbench would, with open, and
 * invokes its commands by label through command, feeding dialog answers through System.in with
 * answer. The tests check the columns, row colours and their refresh after state changes, select,
 * run and cancel on the highlighted rows, the other container commands, and discovery with add and
 * drag and drop. Row colours are compared as hex strings from the table's background.
 */
package com.quavivex.comm.wb;

import com.bcs.v3.ax.server.devices.bacnet.BBcpBacnetDevice;
import com.bcs.v3.ax.server.enums.BBcpEnumRestStatus;
import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BSetPoint;
import com.quavivex.comm.StationTest;
import com.quavivex.comm.enums.BEnumDeviceState;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.baja.space.Mark;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController.IMgrCommand;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** W1 to W3: the Device Manager view on a device container, its commands, discovery and drops. */
public class ManagerTest
  extends StationTest
{
  @Test
  public void managerShowsImagesWithTheirColoursAndRefreshes() throws Exception
  {
    start();
    addImages();
    BDeviceManager manager = open(devices);

    // Compared as an array, so the column order and the repeated alarm label both count.
    String[] labels = Arrays.stream(manager.getModel().getColumns()).map(MgrColumn::getLabel).toArray(String[]::new);
    assertArrayEquals(new String[] { "Name", "Type", "Reachable", "State", "Error", "Error cause", "Path", "Ord",
      "outsideTemp", "cmd", "delay", "temp", "alarm", "alarm", "tempSp", "fan" }, labels);
    assertEquals(3, manager.getModel().getRows().length);
    assertEquals("the first row is highlighted", SELECTION, background(manager, 0));
    assertEquals(WHITE, background(manager, 1));
    // Row 2, Floor1$2fECY3, is unreachable in the example station and shows orange.
    assertEquals("unreachable", ORANGE, background(manager, 2));

    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.selected);
    assertEquals(SELECTED, background(manager, 1));
    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.running);
    assertEquals(WHITE, background(manager, 1));
    // With the wizard running, a running row takes the running colour and Report is disabled.
    wizard.setRunning(true);
    manager.updateStates();
    assertEquals("busy: running rows show", RUNNING, background(manager, 1));
    assertFalse(command(manager, "Report").isEnabled());

    ((BBcpBacnetDevice)get("slot:/Drivers/BacnetNetwork/Floor1/ECY2")).set(BBcpBacnetDevice.restStatus, BBcpEnumRestStatus.fault);
    wizard.endCommissioningSupervision();
    manager.updateStates();
    assertEquals("refreshed: now unreachable", ORANGE, background(manager, 1));
    assertTrue("ready after the run ended", command(manager, "Report").isEnabled());
  }

  @Test
  public void selectRunAndCancelWorkOnTheHighlightedRows() throws Exception
  {
    start();
    addImages();
    BDeviceManager manager = open(devices);

    // An empty selection makes Run report an error instead of opening a dialog.
    manager.getModel().getTable().getSelection().select(new int[0]);
    command(manager, "Run").invoke();
    assertTrue(console().contains("[error] Run: No devices are selected."));

    manager.getModel().getTable().getSelection().select(new int[] { 0, 1 });
    // Answers: choose start in the command dialog, then ok.
    answer("start\nok\n");
    command(manager, "Run").invoke();
    assertTrue(image("ECY1").isDeviceSelected());
    assertTrue(image("Floor1$2fECY2").isDeviceSelected());
    awaitConsole("[dialog] Select the command to run\n * 0: start");
    awaitConsole("Processing wizard not licensed");

    command(manager, "Unselect").invoke();
    assertTrue(image("ECY1").isDeviceIdle());
    manager.getModel().getTable().getSelection().select(2);
    command(manager, "Select").invoke();
    assertTrue(image("Floor1$2fECY3").isDeviceSelected());

    // ECY3 is selected but not running, so Cancel refuses; once it runs, the single cancel command
    // needs no dialog.
    command(manager, "Cancel").invoke();
    assertTrue(console().contains("[error] Cancel: None of the highlighted devices is running."));
    image("Floor1$2fECY3").setDeviceState(BEnumDeviceState.running);
    command(manager, "Cancel").invoke();
    // Splitting with limit -1 counts occurrences as pieces minus one: only Run's dialog is on the
    // console, and both Run and Cancel reached the not-licensed message.
    assertEquals("one cancel command: no dialog", 1, console().split("\\[dialog\\]", -1).length - 1);
    assertEquals(2, console().split("Processing wizard not licensed", -1).length - 1);
  }

  @Test
  public void otherCommandsReachTheirContainerAction() throws Exception
  {
    start();
    addImages();
    BDeviceManager manager = open(devices);

    command(manager, "Verify").invoke();
    awaitConsole("[notification] Verify devices\nDevices: 3");
    command(manager, "Poll").invoke();
    awaitConsole("Processing wizard not licensed");
    command(manager, "Report").invoke();
    awaitConsole("Report generated for Commissioning.");

    // Answers the set point dialog: false for fan, then ok.
    answer("false\nok\n");
    command(manager, "Set points").invoke();
    // Only fan is offered, and the answer false is then stored in fan_set.
    assertTrue("only the plain set point is edited", console().contains("[dialog] Set points\nfan\n  = true\n"));
    assertEquals(BBoolean.FALSE, ((BSetPoint)devices.getDeviceTemplate().get("fan_set")).getVariableValue());

    BDeviceContainer plain = new BDeviceContainer();
    wizard.add("plain", plain);
    BDeviceManager other = open(plain);
    // A plain container offers no Select command with non-zero flags.
    assertFalse(Arrays.stream(other.getController().getCommands()).anyMatch(c -> c.getFlags() != 0 && c.getLabel().equals("Select")));
  }

  @Test
  public void discoveredRowsAreAddedAndDroppedDevicesBecomeImages() throws Exception
  {
    start();
    BDeviceManager manager = open(devices);

    command(manager, "Discover").invoke();
    Object[] rows = {};
    // Polls the learn table up to 50 times at 100 ms until the four discovered rows appear.
    for (int i = 0; i < 50 && rows.length < 4; i++, Thread.sleep(100))
      rows = manager.getLearn().getRows();
    assertEquals(4, rows.length);
    // Row 1 is the Floor1 group; adding rows 1 and 2 makes one image, for the device in row 2.
    assertTrue("Floor1 is a group", manager.getLearn().isGroup(rows[1]));
    manager.getLearn().getSelection().select(new int[] { 1, 2 });
    command(manager, "Add").invoke();
    assertEquals(1, manager.getModel().getRows().length);
    BDeviceImage added = image("Floor1$2fECY2");
    // The image keeps the device's parent folder path, and the learn table marks row 2 as
    // existing.
    assertEquals("Floor1", added.getCompParentPath());
    assertTrue(manager.getLearn().isExisting(rows[2], added));

    BObject[] dragged = { get("slot:/Drivers/BacnetNetwork/ECY1"), get("slot:/Drivers/BacnetNetwork/Meter1") };
    manager.getController().drop(manager.getModel().getTable(), new TransferContext(new Mark(dragged)));
    // Of the two dropped devices only ECY1 becomes an image; Meter1 is skipped.
    assertEquals("Meter1 is no ECY", 2, manager.getModel().getRows().length);
    assertTrue(image("ECY1").getReachable());
  }

  /** The Device Manager, opened on the container as the workbench opens a view. */
  static BDeviceManager open(BDeviceContainer container)
  {
    BDeviceManager manager = new BDeviceManager();
    manager.doLoadValue(container, null);
    manager.startTree();
    return manager;
  }

  static IMgrCommand command(BDeviceManager manager, String label)
  {
    // Throws NoSuchElementException when no command has the label.
    return Arrays.stream(manager.getController().getCommands()).filter(c -> c.getLabel().equals(label)).findFirst().get();
  }

  /** What the user types at the next dialogs. */
  static void answer(String lines) { System.setIn(new ByteArrayInputStream(lines.getBytes())); }

  private static String background(BDeviceManager manager, int row) { return manager.getModel().getTable().background(row); }

  private static final String WHITE = "#ffffff";
  private static final String SELECTION = "#3399ff";
  private static final String ORANGE = "#ffc800";
  private static final String SELECTED = "#d4e4f5";
  private static final String RUNNING = "#b1cef0";
}
