// Stand-in for the host framework's driver network: the root of its devices and folders.
package javax.baja.driver;

import javax.baja.sys.BComponent;

public class BDeviceNetwork
  extends BComponent
{
}
