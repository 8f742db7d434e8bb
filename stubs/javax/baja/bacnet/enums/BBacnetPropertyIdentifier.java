// Stand-in for the BACnet property identifier enum: the present value, with its standard number.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;

public final class BBacnetPropertyIdentifier
  extends BFrozenEnum
{
  public static final BBacnetPropertyIdentifier presentValue = new BBacnetPropertyIdentifier(85);

  private BBacnetPropertyIdentifier(int ordinal) { super(ordinal); }
}
