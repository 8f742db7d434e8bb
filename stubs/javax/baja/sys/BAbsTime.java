// Stand-in for the host framework's absolute time (milliseconds since the epoch); the default
// and null times are the epoch.
package javax.baja.sys;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class BAbsTime
  extends BSimple
  implements Comparable<BAbsTime>
{
  public static final BAbsTime DEFAULT = new BAbsTime(0);
  public static final BAbsTime NULL = DEFAULT;

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public boolean isAfter(BAbsTime t) { return millis > t.millis; }

  public int compareTo(BAbsTime t) { return Long.compare(millis, t.millis); }

  /** The time from this one to the given one. */
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.millis - millis); }

  public BAbsTime add(BRelTime r) { return make(millis + r.getMillis()); }

  public String encodeToString() { return String.valueOf(millis); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  /** Shown as a date and time; the showSeconds facet adds the seconds. */
  public String toString(Context cx)
  {
    if (millis == 0)
      return "null";
    boolean seconds = cx instanceof BFacets && ((BFacets)cx).get("showSeconds") == BBoolean.TRUE;
    return new SimpleDateFormat(seconds ? "dd-MMM-yy HH:mm:ss" : "dd-MMM-yy HH:mm").format(new Date(millis));
  }

  private final long millis;
}
