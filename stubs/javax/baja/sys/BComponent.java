// Stand-in for the host framework's component: a tree node with named slots. Frozen slots come
// from the static Property and Action fields of its class; each instance gets its own copy of a
// complex default. Dynamic properties are added and removed at run time with flags and facets.
// Actions call do<Name>; a running component gets started(), changed() and stopped() as a
// running station calls them, and fires events to its subscribers.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.util.BFormat;

public class BComponent
  extends BValue
{
  public BComponent()
  {
  }

////////////////////////////////////////////////////////////////
// Slot definitions
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return declared(new Property(flags, def, facets)); }

  protected static Property newProperty(int flags, boolean def, BFacets facets) { return declared(new Property(flags, BBoolean.make(def), facets)); }

  protected static Property newProperty(int flags, int def, BFacets facets) { return declared(new Property(flags, BInteger.make(def), facets)); }

  protected static Property newProperty(int flags, String def, BFacets facets) { return declared(new Property(flags, BString.make(def), facets)); }

  protected static Action newAction(int flags, BFacets facets) { return declared(new Action(flags, null, facets)); }

  protected static Action newAction(int flags, BValue defaultArg, BFacets facets) { return declared(new Action(flags, defaultArg, facets)); }

  /** Notes the class whose static field the slot is, so the slot can learn its name. */
  private static <S extends Slot> S declared(S slot)
  {
    slot.declaringClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass).filter(c -> c != BComponent.class).findFirst().get());
    return slot;
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public BValue get(Property property) { return get(property.getName()); }

  /** The value of the named property, null when there is none. */
  public BValue get(String name)
  {
    Entry e = entry(name);
    return e == null || !(e.slot instanceof Property) ? null : e.value;
  }

  /**
   * Drops the context, so changed() always receives null here; in the host framework the context
   * given to set is passed on to changed().
   */
  public void set(Property property, BValue value, Context cx) { set(property.getName(), value); }

  public void set(Property property, BValue value) { set(property.getName(), value); }

  public void set(String name, BValue value)
  {
    Entry e = entry(name);
    // A name with no property throws IllegalArgumentException in this stub, where the host
    // framework throws its NoSuchSlotException.
    if (e == null || !(e.slot instanceof Property))
      throw new IllegalArgumentException("No property " + name + " on " + getType());
    BValue old;
    synchronized (this)
    {
      old = e.value;
      e.value = value;
    }
    if (old instanceof BComponent && old != value)
      ((BComponent)old).unmount();
    if (value instanceof BComponent && old != value)
      mount((BComponent)value, (Property)e.slot);
    if (running)
    {
      try { changed((Property)e.slot, null); }
      catch (Exception ex) { log.log(Level.WARNING, "changed " + name, ex); }
    }
    fire(BComponentEvent.PROPERTY_CHANGED, e.slot);
  }

  public String getString(Property p) { return ((BString)get(p)).getString(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }

  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }

  /** Adds a dynamic property; a null name gets a generated one, an existing name throws. */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value instanceof BComponent)
    {
      BComponent child = (BComponent)value;
      if (child.parent != null)
        throw new IllegalStateException("Already parented: " + child.getName());
      if (Sys.getStation() != null && !child.isParentLegal(this))
        throw new IllegalArgumentException(child.getType() + " is not legal under " + getType());
    }
    Property prop;
    synchronized (this)
    {
      if (name == null)
      {
        String base = value.getType().getTypeName();
        name = base;
        for (int i = 1; entries().containsKey(name); i++)
          name = base + i;
      }
      // A name already in use throws IllegalArgumentException in this stub, where the host
      // framework throws its DuplicateSlotException.
      if (entries().containsKey(name))
        throw new IllegalArgumentException("Duplicate slot: " + name);
      prop = new Property(flags, value, facets);
      prop.name = name;
      entries().put(name, new Entry(prop, value, flags));
    }
    if (value instanceof BComponent)
      mount((BComponent)value, prop);
    if (value instanceof BLink)
      ((BLink)value).target = this;
    fire(BComponentEvent.PROPERTY_ADDED, prop);
    return prop;
  }

  public void remove(String name)
  {
    Property p = getProperty(name);
    if (p != null)
      remove(p);
  }

  public void remove(Property property)
  {
    if (property.isFrozen())
      throw new IllegalArgumentException("Cannot remove frozen slot " + property.getName());
    Entry e;
    synchronized (this)
    {
      e = entries().remove(property.getName());
    }
    if (e == null)
      return;
    if (e.value instanceof BComponent)
      ((BComponent)e.value).unmount();
    fire(BComponentEvent.PROPERTY_REMOVED, property);
  }

  public void removeAll()
  {
    for (Property p : getDynamicPropertiesArray())
      remove(p);
  }

  public Property getProperty(String name)
  {
    Entry e = entry(name);
    return e == null || !(e.slot instanceof Property) ? null : (Property)e.slot;
  }

  public Slot getSlot(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  public Action getAction(String name)
  {
    Entry e = entry(name);
    return e == null || !(e.slot instanceof Action) ? null : (Action)e.slot;
  }

  public synchronized Slot[] getSlots()
  {
    List<Slot> list = new ArrayList<>();
    for (Entry e : entries().values())
      list.add(e.slot);
    return list.toArray(new Slot[0]);
  }

  public synchronized Iterable<Property> getProperties()
  {
    List<Property> list = new ArrayList<>();
    for (Entry e : entries().values())
      if (e.slot instanceof Property)
        list.add((Property)e.slot);
    return list;
  }

  public synchronized Property[] getDynamicPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    for (Entry e : entries().values())
      if (e.slot instanceof Property && !e.slot.isFrozen())
        list.add((Property)e.slot);
    return list.toArray(new Property[0]);
  }

  /** The property values that are instances of the class, in slot order. */
  @SuppressWarnings("unchecked")
  public synchronized <T> T[] getChildren(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Entry e : entries().values())
      if (e.slot instanceof Property && cls.isInstance(e.value))
        list.add((T)e.value);
    return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  /** Moves the property to the top of the slot order. */
  public synchronized void reorderToTop(Property property)
  {
    // Subscribers get no event for the new order in this stub, while the host framework fires a
    // reorder event.
    LinkedHashMap<String, Entry> reordered = new LinkedHashMap<>();
    reordered.put(property.getName(), entries().get(property.getName()));
    reordered.putAll(entries());
    entries = reordered;
  }

  public int getFlags(Slot slot)
  {
    Entry e = entry(slot.getName());
    return e == null ? slot.getDefaultFlags() : e.flags;
  }

  /**
   * Only stores the flags and fires no event, unlike the host framework, which tells subscribers
   * that the flags changed.
   */
  public void setFlags(Slot slot, int flags)
  {
    Entry e = entry(slot.getName());
    if (e != null)
      e.flags = flags;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComponent getParent() { return parent; }

  public BComponent asComponent() { return this; }

  public Property getPropertyInParent() { return propertyInParent; }

  public String getName() { return propertyInParent == null ? null : propertyInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    if (parent != null)
    {
      Entry e = parent.entry(getName());
      if (e != null && e.displayName != null)
        return e.displayName.format(this);
    }
    return getName();
  }

  public void setDisplayName(Property property, BFormat format, Context cx)
  {
    Entry e = entry(property.getName());
    if (e != null)
      e.displayName = format;
  }

  /** The station this component is mounted in, null when it is not in one. */
  public BStation getComponentSpace()
  {
    BComponent c = this;
    while (c.parent != null)
      c = c.parent;
    return c instanceof BStation ? (BStation)c : null;
  }

  public boolean isMounted() { return getComponentSpace() != null; }

  public boolean isRunning() { return running; }

  public SlotPath getSlotPath()
  {
    if (parent == null)
      return new SlotPath("/");
    String path = parent.getSlotPath().getBody();
    return new SlotPath((path.endsWith("/") ? path : path + "/") + getName());
  }

  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }

  public BOrd getOrdInSession() { return getSlotPathOrd(); }

  public void lease() {}

  public void lease(int depth) {}

  public boolean isParentLegal(BComponent parent) { return true; }

  public BIcon getIcon() { return BIcon.std("object.png"); }

////////////////////////////////////////////////////////////////
// Copies
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    try
    {
      BComponent copy = (BComponent)getType().getInstance();
      copy.copyFrom(this);
      return copy;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot copy " + getType(), e);
    }
  }

  /** Takes the other component's property values, flags and display names; dynamic ones are added. */
  public void copyFrom(BComponent from)
  {
    for (Entry e : from.entryList())
    {
      if (!(e.slot instanceof Property))
        continue;
      BValue value = e.value.newCopy();
      Entry mine = entry(e.slot.getName());
      if (mine == null)
        add(e.slot.getName(), value, e.flags, e.slot.getFacets(), null);
      else if (mine.slot instanceof Property)
        set(e.slot.getName(), value);
      mine = entry(e.slot.getName());
      if (mine != null)
      {
        mine.flags = e.flags;
        mine.displayName = e.displayName;
      }
    }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  /** Calls do<Action>, with the argument (or the action's default) when the action takes one. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    boolean hasArg = action.getParameterDefault() != null;
    if (hasArg && arg == null)
      arg = action.getParameterDefault();
    try
    {
      for (Method m : getClass().getMethods())
      {
        if (m.getName().equals(name) && m.getParameterCount() == (hasArg ? 1 : 0))
          return (BValue)(hasArg ? m.invoke(this, arg) : m.invoke(this));
      }
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
    throw new IllegalArgumentException("No method " + name + " on " + getType());
  }

////////////////////////////////////////////////////////////////
// Lifecycle and events
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}

  public void atSteadyState() throws Exception {}

  public void stopped() throws Exception {}

  public void changed(Property property, Context cx) {}

  public void subscribe(Subscriber subscriber) { subscribers.add(subscriber); }

  public void unsubscribe(Subscriber subscriber) { subscribers.remove(subscriber); }

  /** Marks this tree running and calls started(), parents before children. */
  public void startTree()
  {
    running = true;
    try { started(); }
    catch (Exception e) { log.log(Level.WARNING, "started " + getSlotPath(), e); }
    for (BComponent child : getChildComponents())
      child.startTree();
  }

  protected void steadyTree()
  {
    try { atSteadyState(); }
    catch (Exception e) { log.log(Level.WARNING, "atSteadyState " + getSlotPath(), e); }
    for (BComponent child : getChildComponents())
      child.steadyTree();
  }

  /** Calls stopped(), children before parents, and marks this tree stopped. */
  public void stopTree()
  {
    for (BComponent child : getChildComponents())
      child.stopTree();
    if (!running)
      return;
    running = false;
    try { stopped(); }
    catch (Exception e) { log.log(Level.WARNING, "stopped " + getSlotPath(), e); }
  }

  private void mount(BComponent child, Property prop)
  {
    child.parent = this;
    child.propertyInParent = prop;
    if (running)
      child.startTree();
  }

  private void unmount()
  {
    stopTree();
    parent = null;
    propertyInParent = null;
  }

  private void fire(int id, Slot slot)
  {
    if (subscribers.isEmpty())
      return;
    BComponentEvent event = new BComponentEvent(id, this, slot);
    for (Subscriber s : subscribers)
      s.event(event);
  }

  public String toString() { return getType() + " " + getSlotPath(); }

////////////////////////////////////////////////////////////////
// Slot table
////////////////////////////////////////////////////////////////

  private synchronized Entry entry(String name) { return entries().get(name); }

  private synchronized List<Entry> entryList() { return new ArrayList<>(entries().values()); }

  /** Built on first use, from the frozen slots of the class; complex defaults are copied. */
  private LinkedHashMap<String, Entry> entries()
  {
    if (entries == null)
    {
      entries = new LinkedHashMap<>();
      for (Slot slot : Sys.loadType(getClass()).getFrozenSlots())
      {
        BValue value = null;
        if (slot instanceof Property)
        {
          value = ((Property)slot).getDefaultValue();
          if (value instanceof BComponent)
          {
            value = value.newCopy();
            ((BComponent)value).parent = this;
            ((BComponent)value).propertyInParent = (Property)slot;
          }
        }
        entries.put(slot.getName(), new Entry(slot, value, slot.getDefaultFlags()));
      }
    }
    return entries;
  }

  private static class Entry
  {
    Entry(Slot slot, BValue value, int flags)
    {
      this.slot = slot;
      this.value = value;
      this.flags = flags;
    }

    final Slot slot;
    volatile BValue value;
    volatile int flags;
    BFormat displayName;
  }

  private LinkedHashMap<String, Entry> entries;
  private volatile BComponent parent;
  private volatile Property propertyInParent;
  private volatile boolean running;
  private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

  public static final Type TYPE = Sys.loadType(BComponent.class);
  private static final Logger log = Logger.getLogger("dcCommissioning");
}
