// Stand-in for the host framework's root object type: every value and component is a BObject.
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public BValue asValue() { return (BValue)this; }

  public String toString(Context cx) { return toString(); }
}
