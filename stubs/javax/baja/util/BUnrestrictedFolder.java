// Stand-in for the host framework's unrestricted folder: a folder that takes any child.
package javax.baja.util;

import javax.baja.sys.BComponent;

public class BUnrestrictedFolder
  extends BComponent
{
}
