package com.quavivex.comm;

import com.tridium.report.BEmailRecipient;
import com.tridium.report.BExportSource;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.email.BEmailService;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.report.BReportService;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraAction(
        name = "generateReport"
)
/*
 This slot uses the context of the Processing Wizard to generate a report and send it to specified recipients.
 */
public class BReport
  extends BComponent
{

  public void generateReport() { invoke(generateReport, null, null); }
  //@fmtSkip
  public static final Action generateReport = newAction(0, null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReport.class);

  public void doGenerateReport()
  {
    // Names the service being checked, so the error message reports which one was missing.
    String serviceName = "";
    try
    {
      // check Report service is registered
      serviceName = "Report";
      Sys.getService(BReportService.TYPE);

      // check Email service is registered
      serviceName = "Email";
      BEmailRecipient[] recipients =  getChildren(BEmailRecipient.class);
      // The Email service is required only when at least one recipient is configured.
      if(recipients.length > 0) {
        Sys.getService(BEmailService.TYPE);
      }
      // Both services are there: a failure from here on is the report's own.
      serviceName = "";
      BExportSource[] sources = getChildren(BExportSource.class);
      for( BExportSource source : sources)
      {
        source.generate();
      }
      // Assumes the parent is a BProcessingWizard.
      String message = lex.getText("notify.reportGenerated", new Object[] {getParent().asComponent().getName() });
      Util.notify("notify.reportTitle", message);
      log.fine("Report generated");
      ((BProcessingWizard) getParent()).setLastReportTime(BAbsTime.now());
    }
    catch( Exception e)
    {
      if (serviceName.length() > 0)
      {
        Util.notify("notify.reportTitle", lex.getText("notify.errorServiceNotExists", new Object[] {serviceName}));
      }
      else
      {
        log.log(Level.WARNING, "Report generation failed", e);
        Util.notify("notify.reportTitle", lex.getText("notify.reportError", new Object[] {e.toString()}));
      }
    }
  }

  public final static Logger log = Logger.getLogger("dcCommissioning");
  public static final Lexicon lex = Lexicon.make("dcCommissioning");

}
