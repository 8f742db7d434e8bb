/*
 * Tests the wizard's worker, which rejects posted work until the station runs and then runs it on
 * its own named threads, and Util.notify, whose long texts are cut into console lines.
 */
package com.quavivex.comm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.NotRunningException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** S17 and S19: the worker runs posted work on its threads; long notifications are cut into lines. */
public class UtilTest
  extends StationTest
{
  @Test
  public void workerRunsPostedWorkOnlyWhileRunning() throws Exception
  {
    try
    {
      new BWorker().postAsync(() -> {});
      fail();
    }
    catch (NotRunningException expected)
    {
    }
    start();
    String[] thread = new String[1];
    CountDownLatch done = new CountDownLatch(1);
    wizard.getWorker().postAsync(() -> {
      thread[0] = Thread.currentThread().getName();
      done.countDown();
    });
    assertTrue(done.await(5, TimeUnit.SECONDS));
    assertTrue(thread[0], thread[0].startsWith("dcCommissioning:worker"));
  }

  @Test
  public void longNotificationsAreCutAfterCommasLineBreaksOrHard() throws Exception
  {
    // "abcdef," times 72 is 504 characters: two lines of 31 pieces, 217 characters, end at a
    // comma, leaving 70.
    Util.notify("notify.reportTitle", "abcdef,".repeat(72));
    assertLines(awaitConsole("[notification]"), 217, 217, 70);

    // 500 characters without a comma are cut hard at 220: 220, 220 and 60.
    Util.notify("notify.wizardBusy", "x".repeat(500));
    assertLines(awaitConsole("[notification] Processing wizard busy"), 220, 220, 60);

    // The carriage return ends "line one" at 8; the 300 y then split into 220 and 80.
    Util.notify("notify.titleVerifyDevices", "line one\r" + "y".repeat(300));
    assertLines(awaitConsole("[notification] Verify devices"), 8, 220, 80);
  }

  /** The line lengths of the last notification on the console. */
  private static void assertLines(String console, int... lengths)
  {
    // Takes the lines from the last notification header on; the +1 skips the header line itself.
    String[] lines = console.substring(console.lastIndexOf("[notification]")).split("\n");
    assertEquals(lengths.length + 1, lines.length);
    for (int i = 0; i < lengths.length; i++)
      assertEquals(lines[i + 1], lengths[i], lines[i + 1].length());
  }
}
