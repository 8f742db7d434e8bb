// Stand-in for the BACnet object identifier: an object type and an instance number.
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BBacnetObjectIdentifier
  extends BSimple
{
  public static BBacnetObjectIdentifier make(int objectType, int instance) { return new BBacnetObjectIdentifier(objectType, instance); }

  private BBacnetObjectIdentifier(int objectType, int instance)
  {
    this.objectType = objectType;
    this.instance = instance;
  }

  public int getObjectType() { return objectType; }

  public int getInstanceNumber() { return instance; }

  public String encodeToString() { return objectType + ":" + instance; }

  public BObject decodeFromString(String s)
  {
    int colon = s.indexOf(':');
    return make(Integer.parseInt(s.substring(0, colon)), Integer.parseInt(s.substring(colon + 1)));
  }

  private final int objectType;
  private final int instance;
}
