// Stand-in for the host framework's dynamic enum: an ordinal with an optional range. Encoded as
// the ordinal, followed by '@' and the range when it has one.
package javax.baja.sys;

import java.io.IOException;

public final class BDynamicEnum
  extends BEnum
{
  public static final BDynamicEnum DEFAULT = make(0);

  public static BDynamicEnum make(int ordinal) { return make(ordinal, BEnumRange.DEFAULT); }

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange() { return range; }

  public String encodeToString()
  {
    return range.getOrdinals().length == 0 ? String.valueOf(ordinal) : ordinal + "@" + range.encodeToString();
  }

  /** An ordinal or a tag of this value's range, or an encoded enum with its own range. */
  public BObject decodeFromString(String s) throws IOException
  {
    s = s.trim();
    int at = s.indexOf('@');
    if (at >= 0)
      return make(Integer.parseInt(s.substring(0, at)), (BEnumRange)range.decodeFromString(s.substring(at + 1)));
    try { return make(Integer.parseInt(s), range); }
    catch (NumberFormatException e)
    {
      try { return range.get(s); }
      catch (RuntimeException x) { throw new IOException("Invalid enum " + s); }
    }
  }

  private final int ordinal;
  private final BEnumRange range;
}
