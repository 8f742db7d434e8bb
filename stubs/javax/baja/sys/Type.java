// Stand-in for the host framework's type registry entry: one per class, holding the frozen slots
// found from the class's static Property and Action fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
  }

  /** The class name without its leading "B", as the module declares it. */
  public String getTypeName()
  {
    String name = cls.getSimpleName();
    return name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1)) ? name.substring(1) : name;
  }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  public BObject getInstance() throws Exception
  {
    java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
    c.setAccessible(true);
    return (BObject)c.newInstance();
  }

  public String toString() { return getTypeName(); }

  /** The frozen slots, superclass slots first; kept once every slot field is initialized. */
  synchronized List<Slot> getFrozenSlots()
  {
    if (slots != null)
      return slots;
    List<Slot> list = new ArrayList<>();
    boolean complete = true;
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> c = cls; c != null && BObject.class.isAssignableFrom(c); c = c.getSuperclass())
      chain.add(0, c);
    for (Class<?> c : chain)
    {
      for (Field f : c.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType()))
          continue;
        try
        {
          f.setAccessible(true);
          Slot slot = (Slot)f.get(null);
          if (slot == null) { complete = false; continue; }
          slot.name = f.getName();
          slot.frozen = true;
          list.add(slot);
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
      }
    }
    if (complete)
      slots = list;
    return list;
  }

  private final Class<?> cls;
  private List<Slot> slots;
}
