// Stand-in for the BACnet driver's device folder.
package javax.baja.bacnet;

import javax.baja.driver.BDeviceFolder;

public class BBacnetDeviceFolder
  extends BDeviceFolder
{
}
