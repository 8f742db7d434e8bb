// Stand-in for the host framework's report e-mail recipient (plain: an address).
package com.tridium.report;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BEmailRecipient
  extends BComponent
{
  public static final Property address = newProperty(0, "", null);
}
