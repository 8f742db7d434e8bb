// Stand-in for the host framework's frozen enum: a fixed set of instances declared as static
// fields of the class; the range is built from them, tags from the field names.
package javax.baja.sys;

import java.io.IOException;

public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange() { return BEnumRange.frozen(getClass()); }

  public String encodeToString() { return getTag(); }

  /** A tag of the range, or an ordinal. */
  public BObject decodeFromString(String s) throws IOException
  {
    try { return s.trim().matches("\\d+") ? getRange().get(Integer.parseInt(s.trim())) : getRange().get(s.trim()); }
    catch (RuntimeException e) { throw new IOException("Invalid enum " + s); }
  }

  private final int ordinal;
}
