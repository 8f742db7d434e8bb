// Stand-in for the host framework's facets: named values describing another value (units,
// min/max, enum range, display hints). Encoded as key=class:value pairs joined by '|'.
package javax.baja.sys;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets DEFAULT = new BFacets(new LinkedHashMap<>());

  public static BFacets make(String key, BObject value)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    map.put(key, value);
    return new BFacets(map);
  }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3)
  {
    return make(make(make(k1, v1), make(k2, v2)), make(k3, v3));
  }

  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> map = new LinkedHashMap<>(a.map);
    map.putAll(b.map);
    return new BFacets(map);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  /** The facet of that name, null when absent. */
  public BObject get(String key) { return map.get(key); }

  public BObject getFacet(String key) { return map.get(key); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      if (s.length() > 0)
        s.append('|');
      s.append(e.getKey()).append('=').append(e.getValue().getClass().getName()).append(':').append(((BSimple)e.getValue()).encodeToString());
    }
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    for (String pair : s.isEmpty() ? new String[0] : s.split("\\|"))
    {
      int eq = pair.indexOf('=');
      int colon = pair.indexOf(':', eq);
      map.put(pair.substring(0, eq), decode(pair.substring(eq + 1, colon), pair.substring(colon + 1)));
    }
    return new BFacets(map);
  }

  /** Decodes a simple value of the named class through that class's DEFAULT instance. */
  public static BSimple decode(String className, String s) throws IOException
  {
    try
    {
      BSimple prototype = (BSimple)Class.forName(className).getField("DEFAULT").get(null);
      return (BSimple)prototype.decodeFromString(s);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IOException("Cannot decode " + className, e);
    }
  }

  private final Map<String, BObject> map;
}
