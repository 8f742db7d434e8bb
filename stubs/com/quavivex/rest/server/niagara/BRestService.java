// Stand-in for the REST framework module's service: the settings the module reads to reach the
// controllers (ports, user, password, timeouts) and the pollingDevices flag it links to.
package com.quavivex.rest.server.niagara;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRestService
  extends BComponent
{
  public static final Property httpsEnabled = newProperty(0, false, null);
  public static final Property httpPort = newProperty(0, 80, null);
  public static final Property httpsPort = newProperty(0, 443, null);
  public static final Property userName = newProperty(0, "", null);
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public static final Property connectionTimeout = newProperty(0, 10000, null);
  public static final Property socketTimeout = newProperty(0, 10000, null);
  public static final Property pollingDevices = newProperty(1, false, null);

  public static final Type TYPE = Sys.loadType(BRestService.class);
}
