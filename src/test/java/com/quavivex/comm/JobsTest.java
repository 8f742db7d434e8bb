/*
 * Runs the poll, run, write, cancel and set point jobs on a station, most of them after
 * startWithControllers() so that ECY1 and ECY2 answer over REST, while ECY3 stays unreachable.
 * Each job goes through submit, which waits for it and fails the test unless the job ends in
 * success. The test then checks the images, the wizard's run flag and times, and the console
 * notifications. Images are reached by slot name, where the Floor1$2f prefix marks the Floor1
 * folder. Variables and commands are looked up by name on the container's device template.
 */
package com.quavivex.comm;

import com.bcs.v3.ax.server.devices.bacnet.IBcpBacnetDevice;
import com.quavivex.comm.enums.BEnumDeviceState;
import com.quavivex.comm.jobs.BCancelJob;
import com.quavivex.comm.jobs.BPollJob;
import com.quavivex.comm.jobs.BRunJob;
import com.quavivex.comm.jobs.BWriteJob;

import java.util.List;
import java.util.Map;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S6 to S10: the jobs that talk to the controllers, started behind the licence check. */
public class JobsTest
  extends StationTest
{
  @Test
  public void pollReadsPresentValuesAndTrendLogs() throws Exception
  {
    startWithControllers();
    // Before addImages there is nothing to poll, so the job ends in success with no OK results.
    assertEquals("with no images the poll ends without timeout", 0, submit(new BPollJob(wizard)).resultOkCount.get());
    addImages();
    IBcpBacnetDevice ecy1 = (IBcpBacnetDevice)get("slot:/Drivers/BacnetNetwork/ECY1");
    Map<BVariableTemplate, BValue> values = Map.of(variable("temp"), BDouble.make(21.5), variable("alarm"), BBoolean.TRUE);
    // Writes 21.5 and true into ECY1 directly through the write transaction, so the poll has known
    // values to read back.
    assertFalse(Util.executeWriteTransaction(ecy1, values, 1, false).isError());

    BPollJob job = submit(new BPollJob(wizard));

    BDeviceImage first = image("ECY1");
    assertFalse(first.getErrorCause(), first.getError());
    assertEquals(BDouble.make(21.5), first.get("temp"));
    assertEquals(BBoolean.TRUE, first.get("alarm"));
    // Writing alarm leaves a trend record on ECY1, so its _ts slot gets a time, whereas ECY2 was
    // never written and keeps the default.
    assertTrue(((BAbsTime)first.get("alarm_ts")).isAfter(BAbsTime.DEFAULT));
    BDeviceImage second = image("Floor1$2fECY2");
    assertFalse(second.getError());
    assertEquals("no trend record yet", BAbsTime.DEFAULT, second.get("alarm_ts"));
    assertEquals(1, ((BDynamicEnum)second.get("cmd")).getOrdinal());
    BDeviceImage down = image("Floor1$2fECY3");
    assertTrue(down.getError());
    assertEquals("Device is unreachable", down.getErrorCause());
    // Of the three images, ECY1 and ECY2 read fine and the unreachable ECY3 is the single error.
    assertEquals(2, job.resultOkCount.get());
    assertEquals(1, job.resultErrCount.get());
    assertTrue(job.log().getItems().contains("Poll nb devices: 3"));
    assertTrue(wizard.getLastPollTime().isAfter(BAbsTime.DEFAULT));
  }

  @Test
  public void pollAfterTheEstimatedEndEndsTheRun() throws Exception
  {
    // Plain start() is enough here, because this poll only ends the run.
    start();
    addImages();
    image("ECY1").setDeviceState(BEnumDeviceState.running);
    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.selected);
    wizard.setRunning(true);
    // An estimated end one second in the past makes this poll end the supervision.
    wizard.setEstimatedEndTime(BAbsTime.now().add(BRelTime.makeSeconds(-1)));
    wizard.getSettings().setAutoGenerateReport(true);

    submit(new BPollJob(wizard));

    // Ending the run returns the running image to idle and leaves the merely selected one
    // selected. The automatic report request is then refused by the licence check.
    assertFalse(wizard.getRunning());
    assertTrue(wizard.getLastEndTime().isAfter(BAbsTime.DEFAULT));
    assertTrue(image("ECY1").isDeviceIdle());
    assertTrue(image("Floor1$2fECY2").isDeviceSelected());
    awaitConsole("Processing wizard not licensed");
  }

  @Test
  public void runStartsTheSelectedImagesStepByStep() throws Exception
  {
    startWithControllers();
    addImages();
    wizard.getSettings().setMaxActiveCount(50);
    ((BSetPoint)devices.getDeviceTemplate().get("tempSp_set")).setVariableValue(BDouble.make(30));
    image("ECY1").setDeviceState(BEnumDeviceState.selected);
    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.selected);

    submit(new BRunJob(wizard, command("start")));

    for (BDeviceImage image : new BDeviceImage[] { image("ECY1"), image("Floor1$2fECY2") })
    {
      assertTrue(image.getErrorCause(), image.isDeviceRunning());
      assertEquals("read back", 2, ((BDynamicEnum)image.get("cmd")).getOrdinal());
      assertEquals(BBoolean.TRUE, image.get("fan"));
      assertEquals("configured set points are not written", BDouble.make(0), image.get("tempSp"));
    }
    // The first started image gets step delay 0 and the next one gets 60, and ECY2's delay slot
    // mirrors its step delay.
    assertEquals(0, image("ECY1").getSequenceDelay());
    assertEquals(60, image("Floor1$2fECY2").getSequenceDelay());
    assertEquals(BDouble.make(60), image("Floor1$2fECY2").get("delay"));
    assertTrue(wizard.getRunning());
    BAbsTime started = wizard.getLastStartTime();
    // With the last step at 60 s, the estimated end lies 130 s after the recorded start time.
    assertEquals(60 + 60 + 10, started.delta(wizard.getEstimatedEndTime()).getSeconds());
    awaitConsole("[notification] Command start\nCommand started on 2 devices.");

    // ECY3, selected after the run has begun, is placed at the next step, 120 s. Its device is
    // down, so it stays selected and the start time is kept.
    BDeviceImage added = image("Floor1$2fECY3");
    added.setDeviceState(BEnumDeviceState.selected);
    submit(new BRunJob(wizard, command("start")));
    assertEquals("added after the last running step", 120, added.getSequenceDelay());
    assertEquals("Device is unreachable", added.getErrorCause());
    assertTrue(added.isDeviceSelected());
    assertEquals(started, wizard.getLastStartTime());
    awaitConsole("Command not started on 1 devices.");
  }

  @Test
  public void writeCommandWritesTheSelectedImages() throws Exception
  {
    startWithControllers();
    addImages();
    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.selected);

    // Only the selected ECY2 gets fanOn, and ECY1's fan stays false.
    submit(new BWriteJob(wizard, command("fanOn")));

    assertEquals(BBoolean.TRUE, image("Floor1$2fECY2").get("fan"));
    assertEquals(BBoolean.FALSE, image("ECY1").get("fan"));
    awaitConsole("[notification] Write fanOn\nCommand written to 1 devices.");
  }

  @Test
  public void cancelStopsTheNamedImagesAndThenTheSupervision() throws Exception
  {
    startWithControllers();
    addImages();
    image("ECY1").setDeviceState(BEnumDeviceState.running);
    image("Floor1$2fECY2").setDeviceState(BEnumDeviceState.running);
    wizard.setRunning(true);

    // Cancelling one of the two running images stops only that one, writing stop (cmd ordinal 3),
    // while the wizard keeps running.
    submit(new BCancelJob(wizard, command("stop"), List.of("ECY1")));
    assertTrue(image("ECY1").isDeviceIdle());
    assertEquals(3, ((BDynamicEnum)image("ECY1").get("cmd")).getOrdinal());
    assertTrue(wizard.getRunning());
    awaitConsole("Cancel sent to 1 devices.");

    // Cancelling the last running image ends the supervision and stamps the cancel time.
    submit(new BCancelJob(wizard, command("stop"), List.of("Floor1$2fECY2")));
    assertTrue(image("Floor1$2fECY2").isDeviceIdle());
    assertFalse(wizard.getRunning());
    assertTrue(wizard.getLastCancelTime().isAfter(BAbsTime.DEFAULT));
    awaitConsole("no device is running any more.");
  }

  @Test
  public void configuredSetPointsAreWrittenFromEachImage() throws Exception
  {
    startWithControllers();
    addImages();
    // Each image holds its own tempSp in its set points. writeConfigSetPoints writes those, and
    // the following poll reads them back per device.
    image("ECY1").getSetPoints().add("tempSp", BDouble.make(22.5), 1);
    image("Floor1$2fECY2").getSetPoints().add("tempSp", BDouble.make(23.5), 1);

    BJob job = (BJob)get(devices.writeConfigSetPoints(ords("ECY1", "Floor1$2fECY2")).toString());
    await(job);
    assertEquals("success", job.getJobState());
    awaitConsole("Configured set points written to 2 devices.");
    submit(new BPollJob(wizard));
    assertEquals(BDouble.make(22.5), image("ECY1").get("tempSp"));
    assertEquals(BDouble.make(23.5), image("Floor1$2fECY2").get("tempSp"));
  }

  @Test
  public void aRefusedSetPointFailsTheJob() throws Exception
  {
    startWithControllers();
    addImages();
    // Makes cmd a configured set point, so the write includes ECY1's cmd value 0, which the
    // controller rejects.
    devices.getDeviceTemplate().getCmd().makeSetpoint();
    ((BSetPoint)devices.getDeviceTemplate().get("cmd_set")).setConfigured(true);
    image("ECY1").getSetPoints().add("cmd", BDynamicEnum.make(0), 1);

    BJob job = (BJob)get(devices.writeConfigSetPoints(ords("ECY1")).toString());
    await(job);

    assertEquals("failed", job.getJobState());
    assertEquals("Write errors", job.getFailureCause());
    // The rejected property appears in the cause as type:instance-property, followed by the value
    // that was sent.
    assertEquals("Property multiStateValue:1-presentValue  --- 0", image("ECY1").getErrorCause());
  }

  /**
   * Builds an ord list from the slot path ords of the named images, the form writeConfigSetPoints
   * takes.
   */
  private BOrdList ords(String... names)
  {
    BOrd[] ords = new BOrd[names.length];
    for (int i = 0; i < names.length; i++)
      ords[i] = image(names[i]).getSlotPathOrd();
    return BOrdList.make(ords);
  }

  /**
   * Submits with a null context, waits, and asserts success with the failure cause as the message.
   * The job is returned so its counters and log can be read.
   */
  private <J extends BJob> J submit(J job) throws InterruptedException
  {
    job.submit(null);
    await(job);
    assertEquals(job.getFailureCause(), "success", job.getJobState());
    return job;
  }

  /**
   * Casts the named device template slot, so the name must be a variable, not a command or set
   * point.
   */
  private BVariableTemplate variable(String name) { return (BVariableTemplate)devices.getDeviceTemplate().get(name); }

  private BCommand command(String name) { return (BCommand)devices.getDeviceTemplate().get(name); }
}
