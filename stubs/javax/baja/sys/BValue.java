// Stand-in for the host framework's value type: what a property can hold. Simple values are
// immutable, so their copy is the value itself; components copy their slots.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public BValue newCopy() { return newCopy(false); }

  public BValue newCopy(boolean exact) { return this; }
}
