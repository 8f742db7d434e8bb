// Stand-in for the BACnet/REST driver's service, which holds the driver licence. There is no
// licence here: it always answers unlicensed, and nothing can change that.
package com.bcs.v3.ax.server.services;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpService
  extends BComponent
{
  /** The station's driver service; throws when the station has none. */
  public static BBcpService getInstance() { return (BBcpService)Sys.getService(TYPE); }

  public boolean getLicensed() { return false; }

  public static final Type TYPE = Sys.loadType(BBcpService.class);
}
