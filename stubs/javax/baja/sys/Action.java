// Stand-in for the host framework's action slot: invoking it calls the component's do<Name>
// method, with the argument when the action has a parameter.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(flags, facets);
    this.parameterDefault = parameterDefault;
  }

  /** The default argument, null when the action takes none. */
  public BValue getParameterDefault() { return parameterDefault; }

  private final BValue parameterDefault;
}
