// Stand-in for the host framework's user notification: raising it shows its title and message
// on the console, each '\r' of the message as a line break.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class BNotification
  extends BComponent
{
  public void raise(boolean persistent)
  {
    String title = text(get("title"));
    String message = text(get("message")).replace('\r', '\n');
    synchronized (System.out)
    {
      System.out.println("[notification] " + title);
      System.out.println(message);
    }
  }

  private static String text(BValue v) { return v == null ? "" : v.toString(null); }
}
