// Stand-in for the host framework's report service: only its presence is checked.
package javax.baja.report;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BReportService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BReportService.class);
}
