/*
 * Checks the device template's editing rules on a started example station: variables turned into
 * commands and set points, the checks of both with their exact messages, the command-type checks
 * of wizard and container, where each part may be added, and which template slots the
 * commissionable container shows. Expected failures go through assertFails, which compares the
 * exception's or its cause's message.
 */
package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumModeVariableType;

import javax.baja.bacnet.BBacnetDeviceFolder;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** S14: editing the device template: commands and set points made from variables, their checks. */
public class TemplateTest
  extends StationTest
{
  @Test
  public void variablesMakeCommandsAndSetPoints() throws Exception
  {
    start();
    BDeviceTemplate template = devices.getDeviceTemplate();
    BVariableTemplate temp = (BVariableTemplate)template.get("temp");

    // makeCommand adds a slot named Command whose variable name is read-only and whose value here
    // defaults to 0.0.
    temp.makeCommand();
    BCommand command = (BCommand)template.get("Command");
    assertEquals("temp", command.getCommandVariableName());
    assertEquals(BEnumCommandType.write, command.getCommandType());
    assertEquals(BDouble.make(0), command.getCommandValue());
    assertTrue(Flags.isReadonly(command, BCommand.commandVariableName));

    // The set point is named after the variable with _set appended, so making it a second time
    // fails on the duplicate slot.
    temp.makeSetpoint();
    BSetPoint setPoint = (BSetPoint)template.get("temp_set");
    assertEquals("temp", setPoint.getVariableName());
    assertEquals(BDouble.make(0), setPoint.getVariableValue());
    assertFails(temp::makeSetpoint, "Duplicate slot: temp_set");

    template.getCmd().makeSetpoint();
    assertEquals("a multi-state default is the first of its range", "idle", ((BDynamicEnum)((BSetPoint)template.get("cmd_set")).getVariableValue()).getTag());
  }

  @Test
  public void commandsAndSetPointsAreChecked() throws Exception
  {
    start();
    BDeviceTemplate template = devices.getDeviceTemplate();
    BCommand c = new BCommand();
    template.add("c", c);
    // The checks fail in order: command type, then variable name, then range, so each setter below
    // lets the next check fail.
    assertFails(c::check, "Command type is not defined for Command:c");
    c.setCommandType(BEnumCommandType.run);
    c.setCommandVariableName("nope");
    assertFails(c::check, "Bad command variable name for Command: c");
    c.setCommandVariableName("temp");
    // A run command on temp fails for want of a range, while a write command on it passes.
    assertFails(c::check, "No Range in Command Variable in device template");
    c.setCommandType(BEnumCommandType.write);
    c.check();
    c.setCommandVariableName("cmd");
    c.setCommandType(BEnumCommandType.cancel);
    c.check();
    // init resets the value to the first tag of cmd's range, idle.
    c.init();
    assertEquals("idle", ((BDynamicEnum)c.getCommandValue()).getTag());

    BSetPoint sp = new BSetPoint();
    template.add("sp", sp);
    sp.setVariableName("nope");
    assertFails(sp::check, "Bad variable name for Setpoint: sp");
    BVariableTemplate mode = new BVariableTemplate();
    mode.setVariableType(BEnumModeVariableType.multiStateValue);
    template.add("mode", mode);
    sp.setVariableName("mode");
    // A multi-state variable without a range fails the set point check; temp then passes.
    assertFails(sp::check, "No Range in variable in device template");
    sp.setVariableName("temp");
    sp.check();
    sp.setVariableValue(BString.make("x"));
    sp.init();
    assertEquals(BDouble.make(0), sp.getVariableValue());
  }

  @Test
  public void commandTypesAreCheckedBeforeTheLicence() throws Exception
  {
    start();
    // Run refuses a stop command and Cancel a start command; a cancel source without a
    // deviceImages slot fails next.
    assertFails(() -> wizard.runCommand(BString.make("stop")), "Wrong Command type for Run:stop");
    BComponent cancel = new BComponent();
    cancel.add("commandName", BString.make("start"));
    assertFails(() -> devices.cancelCommand(cancel), "Wrong Command type for Cancel:start");
    BComponent noImages = new BComponent();
    noImages.add("commandName", BString.make("stop"));
    assertFails(() -> devices.cancelCommand(noImages), "No deviceImages for Cancel command");
  }

  @Test
  public void partsAreOnlyLegalInTheirPlaceInARunningStation() throws Exception
  {
    start();
    // Each part is refused outside its proper parent while the station runs; the last three adds,
    // in their proper places, must not throw.
    assertFails(() -> devices.add("c", new BCommand()), "Command is not legal under DeviceContainer");
    assertFails(() -> wizard.add("v", new BVariableTemplate()), "VariableTemplate is not legal under ProcessingWizard");
    assertFails(() -> devices.add("s", new BSetPoint()), "SetPoint is not legal under DeviceContainer");
    assertFails(() -> devices.add("e", new BExternalPoint()), "ExternalPoint is not legal under DeviceContainer");
    assertFails(() -> station.add("w", new BProcessingWizard()), "ProcessingWizard is not legal under Station");
    assertFails(() -> devices.getDeviceTemplate().add("d", new BDeviceContainer()), "DeviceContainer is not legal under DeviceTemplate");
    BBacnetDeviceFolder folder = (BBacnetDeviceFolder)get("slot:/Drivers/BacnetNetwork/Floor1");
    folder.add("w", new BProcessingWizard());
    devices.add("d", new BDeviceContainer());
    devices.getDeviceTemplate().add("c", new BCommand());
  }

  /**
   * Runs without starting the station; only the commissionable flag and the template's slot flags
   * are read.
   */
  @Test
  public void onlyTheCommissionableContainerShowsCmdAndDelay()
  {
    BDeviceTemplate commissionable = devices.getDeviceTemplate();
    assertTrue(devices.getCommissionable());
    assertFalse(Flags.isHidden(commissionable, BDeviceTemplate.cmd));
    assertFalse(Flags.isHidden(commissionable, BDeviceTemplate.delay));
    BDeviceContainer plain = new BDeviceContainer();
    assertFalse(plain.getCommissionable());
    assertTrue(Flags.isHidden(plain.getDeviceTemplate(), BDeviceTemplate.cmd));
    // In a plain container cmd is hidden but delay is only read-only.
    assertTrue(Flags.isReadonly(plain.getDeviceTemplate(), BDeviceTemplate.delay));
  }

  interface Call { void run() throws Exception; }


  private static void assertFails(Call call, String message)
  {
    try
    {
      call.run();
      // fail throws an AssertionError, an Error that the catch below does not take, so a call that
      // does not throw fails the test.
      fail("expected: " + message);
    }
    catch (Exception e)
    {
      // Compares the cause's message when there is a cause, unless the exception is an
      // IllegalArgumentException, whose own message is used.
      Throwable t = e.getCause() != null && !(e instanceof IllegalArgumentException) ? e.getCause() : e;
      assertEquals(message, t.getMessage());
    }
  }
}
