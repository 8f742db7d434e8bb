// Stand-in for the host framework's control point: its "out" status value and its facets.
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;

public class BControlPoint
  extends BComponent
{
  public static final Property out = newProperty(0, new BStatusValue(BDouble.make(0)), null);
  public static final Property facets = newProperty(0, BFacets.DEFAULT, null);

  public Property getOutProperty() { return out; }

  public BStatusValue getOutStatusValue() { return (BStatusValue)get(out); }

  public BFacets getFacets() { return (BFacets)get(facets); }
}
