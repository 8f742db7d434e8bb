// Stand-in for the host framework's job log: the messages a job writes while it runs.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class JobLog
{
  public void start(String msg) { message(msg); }

  public synchronized void message(String msg)
  {
    items.add(msg);
    log.fine(msg);
  }

  public synchronized List<String> getItems() { return new ArrayList<>(items); }

  private final List<String> items = new ArrayList<>();
  private static final Logger log = Logger.getLogger("dcCommissioning");
}
