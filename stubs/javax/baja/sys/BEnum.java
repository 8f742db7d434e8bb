// Stand-in for the host framework's enum value: an ordinal with a tag from its range.
package javax.baja.sys;

public abstract class BEnum
  extends BSimple
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  public String toString(Context cx) { return getTag(); }
}
