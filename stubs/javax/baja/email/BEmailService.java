// Stand-in for the host framework's e-mail service: only its presence is checked.
package javax.baja.email;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEmailService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BEmailService.class);
}
