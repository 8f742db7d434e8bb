// Stand-in for the workbench's mark: the objects picked up by a drag.
package javax.baja.space;

import javax.baja.sys.BObject;

public class Mark
{
  public Mark(BObject[] values) { this.values = values.clone(); }

  public BObject[] getValues() { return values.clone(); }

  private final BObject[] values;
}
