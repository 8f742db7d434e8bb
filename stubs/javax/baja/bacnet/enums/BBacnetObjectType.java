// Stand-in for the BACnet object type enum: the value object types, with their standard numbers.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;

public final class BBacnetObjectType
  extends BFrozenEnum
{
  /**
   * Only three types here; the real enum has every standard type.
   */
  public static final BBacnetObjectType analogValue = new BBacnetObjectType(2);
  public static final BBacnetObjectType binaryValue = new BBacnetObjectType(5);
  public static final BBacnetObjectType multiStateValue = new BBacnetObjectType(19);

  public static BBacnetObjectType make(int ordinal) { return (BBacnetObjectType)analogValue.getRange().get(ordinal); }

  private BBacnetObjectType(int ordinal) { super(ordinal); }
}
