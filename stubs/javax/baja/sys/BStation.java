// Stand-in for the host framework's station: the root component with its Services and Drivers
// folders. start() runs started() on every component, then atSteadyState() on each, after which
// the station is at steady state; stop() runs stopped() on each.
package javax.baja.sys;

import java.util.logging.Logger;

import javax.baja.util.BFolder;

public class BStation
  extends BComponent
{
  public BStation()
  {
    add("Services", new BFolder());
    add("Drivers", new BFolder());
  }

  public BComponent getServices() { return (BComponent)get("Services"); }

  public BComponent getDrivers() { return (BComponent)get("Drivers"); }

  public void start()
  {
    Sys.station = this;
    startTree();
    steadyTree();
    Sys.steady = true;
    log.fine("Station started");
  }

  public void stop()
  {
    stopTree();
    Sys.steady = false;
    Sys.station = null;
    log.fine("Station stopped");
  }

  private static final Logger log = Logger.getLogger("dcCommissioning");
}
