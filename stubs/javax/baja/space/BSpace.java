// Stand-in for the host framework's space (a tree of objects reachable by ord).
package javax.baja.space;

import javax.baja.sys.BObject;

public abstract class BSpace
  extends BObject
{
}
