// Stand-in for the BACnet driver's device object: the model name the device reports.
package javax.baja.bacnet.config;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BBacnetDeviceObject
  extends BComponent
{
  public static final Property modelName = newProperty(1, "", null);

  public String getModelName() { return getString(modelName); }
}
