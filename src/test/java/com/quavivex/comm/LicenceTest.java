/*
 * Checks that every guarded entry point is refused. Although licensed is set before start, start()
 * clears it. run, runCommand, cancelCommand and poll then return null, and each of the six calls
 * posts one notification.
 */
package com.quavivex.comm;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** S1: the licence service always refuses, so the guarded actions only notify. */
public class LicenceTest
  extends StationTest
{
  @Test
  public void unlicensedWizardRefusesItsJobs() throws Exception
  {
    wizard.setLicensed(true);
    start();
    assertFalse(wizard.getLicensed());

    assertNull(wizard.run());
    assertNull(wizard.runCommand(BString.make("start")));
    BComponent cancel = new BComponent();
    cancel.add("commandName", BString.make("stop"));
    cancel.add(null, BString.make("ECY1"));
    assertNull(wizard.cancelCommand(cancel));
    assertNull(wizard.poll());
    wizard.generateReport();
    ((BCommand)devices.getDeviceTemplate().get("start")).execute();

    String out = awaitConsole("Processing wizard not licensed");
    // Splitting on the notification text gives one more piece than there are occurrences, hence
    // the minus one.
    assertEquals(6, out.split("\\[notification\\] Processing wizard not licensed\n", -1).length - 1);
    assertFalse(wizard.getRunning());
  }
}
