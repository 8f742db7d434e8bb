// Stand-in for the BACnet/REST driver's ECY device: a BACnet device whose REST status is a plain
// property (the driver that would keep it up to date is not rebuilt).
package com.bcs.v3.ax.server.devices.bacnet;

import com.bcs.v3.ax.server.enums.BBcpEnumRestStatus;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.Property;

public class BBcpBacnetDevice
  extends BBacnetDevice
  implements IBcpBacnetDevice
{
  public static final Property restStatus = newProperty(0, BBcpEnumRestStatus.ok, null);

  public BBcpEnumRestStatus getRestStatus() { return (BBcpEnumRestStatus)get(restStatus); }

  public BBacnetDevice asBacnetDevice() { return this; }
}
