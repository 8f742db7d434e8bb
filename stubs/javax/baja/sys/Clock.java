// Stand-in for the host framework's clock: timers that invoke an action on a running component
// after a delay, once or periodically; tickets cancel them.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Clock
{
  public static long ticks() { return System.nanoTime() / 1000000L; }

  public static Ticket schedule(BComponent c, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(timers.schedule(() -> fire(c, action, arg), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    long ms = period.getMillis();
    return new Ticket(timers.scheduleAtFixedRate(() -> fire(c, action, arg), ms, ms, TimeUnit.MILLISECONDS));
  }

  private static void fire(BComponent c, Action action, BValue arg)
  {
    if (!c.isRunning())
      return;
    try { c.invoke(action, arg, null); }
    catch (Exception e) { log.log(Level.WARNING, "Timer " + action + " on " + c, e); }
  }

  public static class Ticket
  {
    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }

    private final ScheduledFuture<?> future;
  }

  private static final ScheduledExecutorService timers = Executors.newScheduledThreadPool(1, r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
  private static final Logger log = Logger.getLogger("dcCommissioning");
}
