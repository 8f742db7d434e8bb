// Stand-in for the BACnet/REST driver's device interface: a BACnet device with a REST status.
package com.bcs.v3.ax.server.devices.bacnet;

import com.bcs.v3.ax.server.enums.BBcpEnumRestStatus;

import javax.baja.bacnet.BBacnetDevice;

public interface IBcpBacnetDevice
{
  BBcpEnumRestStatus getRestStatus();

  BBacnetDevice asBacnetDevice();
}
