// Stand-in for the host framework's ord list value.
package javax.baja.naming;

import java.util.Arrays;
import java.util.Iterator;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BOrdList
  extends BSimple
  implements Iterable<BOrd>
{
  public static final BOrdList DEFAULT = make(new BOrd[0]);

  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public int size() { return ords.length; }

  public Iterator<BOrd> iterator() { return Arrays.asList(ords).iterator(); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (BOrd ord : ords)
      s.append(s.length() > 0 ? "\n" : "").append(ord);
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    String[] parts = s.isEmpty() ? new String[0] : s.split("\n");
    BOrd[] list = new BOrd[parts.length];
    for (int i = 0; i < parts.length; i++)
      list[i] = BOrd.make(parts[i]);
    return new BOrdList(list);
  }

  private final BOrd[] ords;
}
