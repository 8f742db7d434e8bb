// Stand-in for the BACnet/REST driver's REST status enum.
package com.bcs.v3.ax.server.enums;

import javax.baja.sys.BFrozenEnum;

public final class BBcpEnumRestStatus
  extends BFrozenEnum
{
  public static final BBcpEnumRestStatus ok = new BBcpEnumRestStatus(0);
  public static final BBcpEnumRestStatus fault = new BBcpEnumRestStatus(1);

  public static final BBcpEnumRestStatus DEFAULT = ok;

  private BBcpEnumRestStatus(int ordinal) { super(ordinal); }
}
