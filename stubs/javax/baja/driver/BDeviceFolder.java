// Stand-in for the host framework's device folder.
package javax.baja.driver;

import javax.baja.sys.BComponent;

public class BDeviceFolder
  extends BComponent
{
}
