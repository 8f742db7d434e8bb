/*
 * Checks how the wizard's sequence steps copy the OutsideTemp control point into the images'
 * outsideTemp slot, and that a restart during a run schedules the steps still to come.
 * startSequence takes a step delay in seconds and writes only into selected or running images
 * whose sequence delay matches it, and step 0 also resets the later steps' copies. The restart
 * tests set the wizard's run state and times first, then stop and start the station.
 */
package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumDeviceState;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S11 and S12: the sequence steps copy the external points into the images; a restart resumes. */
public class SequenceTest
  extends StationTest
{
  @Test
  public void stepsCopyTheControlPointIntoTheirImages() throws Exception
  {
    start();
    addImages();
    BDeviceImage first = image("ECY1");
    BDeviceImage second = image("Floor1$2fECY2");
    BDeviceImage idle = image("Floor1$2fECY3");
    first.setDeviceState(BEnumDeviceState.selected);
    second.setDeviceState(BEnumDeviceState.running);
    second.setSequenceDelay(60);
    outsideTemp(21);

    // Step 60 reaches only the running image at delay 60, not the selected one at delay 0 or the
    // idle one.
    wizard.startSequence(BInteger.make(60));
    assertEquals(BDouble.make(21), second.get("outsideTemp"));
    assertEquals(BDouble.make(0), first.get("outsideTemp"));
    assertEquals(BDouble.make(0), idle.get("outsideTemp"));

    wizard.startSequence(BInteger.make(0));
    assertEquals(BDouble.make(21), first.get("outsideTemp"));
    assertEquals("step 0 resets the later steps", BDouble.make(0), second.get("outsideTemp"));
    assertEquals(BDouble.make(0), idle.get("outsideTemp"));

    ((BExternalPoint)devices.getDeviceTemplate().get("outsideTemp")).setShowStatus(true);
    wizard.startSequence(BInteger.make(60));
    assertEquals("21.0 {ok}", second.get("outsideTemp").toString(null));
    assertTrue(second.get("outsideTemp") instanceof BStatusValue);
  }

  @Test
  public void restartResumesTheFutureSteps() throws Exception
  {
    start();
    addImages();
    BDeviceImage first = image("ECY1");
    first.setDeviceState(BEnumDeviceState.running);
    // The run began 58 s ago, so the steps at 59 s and 60 s both lie in the future and are
    // rescheduled after the restart.
    first.setSequenceDelay(59);
    BDeviceImage second = image("Floor1$2fECY2");
    second.setDeviceState(BEnumDeviceState.selected);
    second.setSequenceDelay(60);
    wizard.setRunning(true);
    wizard.setLastStartTime(BAbsTime.now().add(BRelTime.makeSeconds(-58)));
    wizard.setEstimatedEndTime(BAbsTime.now().add(BRelTime.makeSeconds(100)));
    outsideTemp(17);

    station.stop();
    station.start();

    // Polls up to 50 times at 100 ms, about five seconds in all, for the rescheduled step to fire.
    for (int i = 0; i < 50 && !BDouble.make(17).equals(second.get("outsideTemp")); i++)
      Thread.sleep(100);
    assertEquals("the step at 60 s fired 2 s after the restart", BDouble.make(17), second.get("outsideTemp"));
    assertEquals("the running device's step at 59 s fired too", BDouble.make(17), first.get("outsideTemp"));
  }

  @Test
  public void restartAfterTheEstimatedEndPollsToEndTheRun() throws Exception
  {
    // The estimated end has already passed when the station starts, so start-up polls. That poll
    // is refused by the licence check, as the console shows.
    wizard.setRunning(true);
    wizard.setEstimatedEndTime(BAbsTime.now().add(BRelTime.makeSeconds(-1)));
    start();

    awaitConsole("Processing wizard not licensed");
  }

  /**
   * Sets the control point's out directly. The value carries the default ok status, which the
   * showStatus copy prints.
   */
  private void outsideTemp(double value)
  {
    get("slot:/Points/OutsideTemp").set(BControlPoint.out, new BStatusValue(BDouble.make(value)));
  }
}
