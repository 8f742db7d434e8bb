// Stand-in for the BACnet driver's device: its address and its config with the device object.
package javax.baja.bacnet;

import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.driver.BDevice;
import javax.baja.sys.Property;

public class BBacnetDevice
  extends BDevice
{
  public static final Property address = newProperty(0, BBacnetAddress.DEFAULT, null);
  public static final Property config = newProperty(0, new BBacnetConfigDeviceExt(), null);

  public BBacnetAddress getAddress() { return (BBacnetAddress)get(address); }

  public BBacnetConfigDeviceExt getConfig() { return (BBacnetConfigDeviceExt)get(config); }
}
