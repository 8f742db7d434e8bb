// Stand-in for the BACnet driver's network, found in the station's Drivers folder.
package javax.baja.bacnet;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

public class BBacnetNetwork
  extends BDeviceNetwork
{
  /** The station's BACnet network, null when there is none. */
  public static BBacnetNetwork bacnet()
  {
    BStation station = Sys.getStation();
    if (station == null)
      return null;
    BBacnetNetwork[] networks = station.getDrivers().getChildren(BBacnetNetwork.class);
    return networks.length == 0 ? null : networks[0];
  }
}
