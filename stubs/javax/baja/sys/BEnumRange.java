// Stand-in for the host framework's enum range: the ordinals and tags an enum may take. A frozen
// range maps to the instances of its enum class; a dynamic one makes dynamic enums. Encoded as
// ordinal=tag pairs joined by ','.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BEnumRange
  extends BSimple
{
  public static final BEnumRange DEFAULT = make(new int[0], new String[0]);

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    Map<Integer, String> map = new LinkedHashMap<>();
    for (int i = 0; i < ordinals.length; i++)
      map.put(ordinals[i], tags[i]);
    return new BEnumRange(map, null);
  }

  /** The range of a frozen enum class, from its static instances, tags from the field names. */
  static BEnumRange frozen(Class<?> cls)
  {
    return frozenRanges.computeIfAbsent(cls, c -> {
      Map<Integer, String> tags = new LinkedHashMap<>();
      Map<Integer, BEnum> instances = new LinkedHashMap<>();
      for (Field f : c.getDeclaredFields())
      {
        try
        {
          if (Modifier.isStatic(f.getModifiers()) && f.getType() == c)
          {
            BEnum e = (BEnum)f.get(null);
            if (e != null && !instances.containsKey(e.getOrdinal()))
            {
              instances.put(e.getOrdinal(), e);
              tags.put(e.getOrdinal(), f.getName());
            }
          }
        }
        catch (IllegalAccessException x)
        {
          throw new IllegalStateException(x);
        }
      }
      return new BEnumRange(tags, instances);
    });
  }

  private BEnumRange(Map<Integer, String> tags, Map<Integer, BEnum> instances)
  {
    this.tags = tags;
    this.instances = instances;
  }

  public int[] getOrdinals() { return tags.keySet().stream().mapToInt(Integer::intValue).toArray(); }

  public String getTag(int ordinal) { return tags.getOrDefault(ordinal, String.valueOf(ordinal)); }

  public BEnum get(int ordinal) { return get(ordinal, false); }

  /** The enum of that ordinal; outside the range, the first one when lenient, else it throws. */
  public BEnum get(int ordinal, boolean lenient)
  {
    if (!tags.containsKey(ordinal))
    {
      if (!lenient || tags.isEmpty())
        throw new IllegalArgumentException("Invalid ordinal " + ordinal);
      ordinal = getOrdinals()[0];
    }
    return instances != null ? instances.get(ordinal) : BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(String tag)
  {
    for (Map.Entry<Integer, String> e : tags.entrySet())
      if (e.getValue().equals(tag))
        return get(e.getKey());
    throw new IllegalArgumentException("Invalid tag " + tag);
  }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<Integer, String> e : tags.entrySet())
      s.append(s.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    Map<Integer, String> map = new LinkedHashMap<>();
    for (String pair : s.isEmpty() ? new String[0] : s.split(","))
    {
      int eq = pair.indexOf('=');
      map.put(Integer.parseInt(pair.substring(0, eq)), pair.substring(eq + 1));
    }
    return new BEnumRange(map, null);
  }

  private final Map<Integer, String> tags;
  private final Map<Integer, BEnum> instances;
  private static final Map<Class<?>, BEnumRange> frozenRanges = new ConcurrentHashMap<>();
}
