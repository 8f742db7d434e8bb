// Stand-in for the host framework's job service: submitted jobs are added under it.
package javax.baja.job;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BJobService.class);
}
