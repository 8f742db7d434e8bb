package com.quavivex.comm;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    String out = awaitConsole("Processing wizard not licensed");
    assertTrue(out.split("not licensed: check the driver licence", -1).length - 1 >= 5);
    assertFalse(wizard.getRunning());
  }
}
