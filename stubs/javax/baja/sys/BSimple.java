// Stand-in for the host framework's simple (immutable) value: it encodes to and decodes from a
// string, which the poll, the CSV import, the field editors and the .bog files use.
package javax.baja.sys;

import java.io.IOException;

public abstract class BSimple
  extends BValue
{
  public abstract String encodeToString();

  /** Decodes a value of this value's type; the receiver gives the type (and a range or unit). */
  public abstract BObject decodeFromString(String s) throws IOException;

  public String toString(Context cx) { return encodeToString(); }

  public String toString() { return encodeToString(); }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && ((BSimple)o).encodeToString().equals(encodeToString());
  }

  public int hashCode() { return encodeToString().hashCode(); }
}
