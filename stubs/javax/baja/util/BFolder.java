// Stand-in for the host framework's folder: a component that just holds children.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFolder
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BFolder.class);
}
