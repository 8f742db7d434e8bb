// Stand-in for the host framework's driver device: its health flags.
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BDevice
  extends BComponent
{
  public static final Property down = newProperty(0, false, null);
  public static final Property fault = newProperty(0, false, null);
  public static final Property fatalFault = newProperty(0, false, null);
  public static final Property disabled = newProperty(0, false, null);

  public boolean isDown() { return getBoolean(down); }

  public boolean isFault() { return getBoolean(fault); }

  public boolean isFatalFault() { return getBoolean(fatalFault); }

  public boolean isDisabled() { return getBoolean(disabled); }
}
