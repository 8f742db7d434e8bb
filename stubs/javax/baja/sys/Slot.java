// Stand-in for the host framework's slot: a named property or action of a component. Frozen
// slots are the static fields of a component class and take their field's name when first used.
package javax.baja.sys;

public abstract class Slot
{
  Slot(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.DEFAULT : facets;
  }

  public String getName()
  {
    if (name == null && declaringClass != null)
      Sys.loadType(declaringClass).getFrozenSlots();
    return name;
  }

  public int getDefaultFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  public boolean isFrozen() { return frozen; }

  public String toString() { return name; }

  String name;
  boolean frozen;
  Class<?> declaringClass;
  final int flags;
  final BFacets facets;
}
