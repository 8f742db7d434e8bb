/*
 * Checks when the container is ready for a report and how report() notifies. Readiness turns true
 * only after endCommissioningSupervision ends a run, and false again once a report is generated. A
 * missing Email or Report service is notified and no report time is stamped. A source that throws
 * during generation is notified with its exception.
 */
package com.quavivex.comm;

import com.tridium.report.BEmailRecipient;
import com.tridium.report.BExportSource;

import javax.baja.email.BEmailService;
import javax.baja.report.BReportService;
import javax.baja.sys.BAbsTime;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S13: the report checks its services, generates its sources and is ready once after a run. */
public class ReportTest
  extends StationTest
{
  @Test
  public void reportIsGeneratedOnceARunHasEnded() throws Exception
  {
    // An export source added before start gets its lastGenerated stamped by report().
    BExportSource source = new BExportSource();
    wizard.getReport().add("source", source);
    start();
    // No run has ended yet, so no report is due.
    assertFalse(devices.isReadyForReport().getBoolean());

    wizard.setRunning(true);
    wizard.endCommissioningSupervision();
    assertFalse(wizard.getRunning());
    assertTrue(devices.isReadyForReport().getBoolean());

    devices.report();
    awaitConsole("[notification] Report\nReport generated for Commissioning.");
    assertTrue(wizard.getLastReportTime().isAfter(BAbsTime.DEFAULT));
    assertTrue(((BAbsTime)source.get(BExportSource.lastGenerated)).isAfter(BAbsTime.DEFAULT));
    assertFalse(devices.isReadyForReport().getBoolean());
  }

  @Test
  public void missingServicesAndFailingSourcesAreTold() throws Exception
  {
    wizard.getReport().add("recipient", new BEmailRecipient());
    station.getServices().remove("EmailService");
    start();
    devices.report();
    awaitConsole("The Email service is missing");

    station.getServices().remove("ReportService");
    devices.report();
    awaitConsole("The Report service is missing");
    assertEquals(BAbsTime.DEFAULT, wizard.getLastReportTime());

    // A source whose generate throws makes report() notify the exception text instead of failing.
    wizard.getReport().add("source", new BExportSource() {
      @Override public void generate() { throw new IllegalStateException("disk full"); }
    });
    // Both services are restored, so only the failing source stops the report.
    station.getServices().add("ReportService", new BReportService());
    station.getServices().add("EmailService", new BEmailService());
    devices.report();
    awaitConsole("The report could not be generated: java.lang.IllegalStateException: disk full");
  }
}
