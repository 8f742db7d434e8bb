// Stand-in for the host framework's status value: a value with its status text ("ok" by default).
package javax.baja.status;

import java.io.IOException;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;

/**
 * Here a simple value plus status text; in the framework, a struct.
 */
public class BStatusValue
  extends BSimple
{
  public BStatusValue(BSimple value) { this(value, "ok"); }

  public BStatusValue(BSimple value, String status)
  {
    this.value = value;
    this.status = status;
  }

  public BValue getValueValue() { return value; }

  public String encodeToString() { return value.getClass().getName() + ":" + value.encodeToString() + " {" + status + "}"; }

  /** "value {status}", the value decoded as this one's type, or an encoded status value. */
  public BObject decodeFromString(String s) throws IOException
  {
    int brace = s.lastIndexOf(" {");
    String v = brace < 0 ? s : s.substring(0, brace);
    String st = brace < 0 ? "ok" : s.substring(brace + 2, s.length() - 1);
    int colon = v.indexOf(':');
    if (colon > 0 && v.substring(0, colon).equals(value.getClass().getName()))
      return new BStatusValue(BFacets.decode(v.substring(0, colon), v.substring(colon + 1)), st);
    return new BStatusValue((BSimple)value.decodeFromString(v), st);
  }

  public String toString(javax.baja.sys.Context cx) { return value.toString(cx) + " {" + status + "}"; }

  private final BSimple value;
  private final String status;
}
