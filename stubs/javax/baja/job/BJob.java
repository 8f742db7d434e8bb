// Stand-in for the host framework's job: submitting it adds it under the station's job service
// and runs it on its own thread; its state, progress, heartbeat, log and failure are kept on it.
package javax.baja.job;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public abstract class BJob
  extends BComponent
{
  /**
   * The state is a plain string here; the real job uses the BJobState enum.
   */
  public static final Property jobState = newProperty(1, "idle", null);
  public static final Property progress = newProperty(1, 0, null);
  public static final Property heartbeatTime = newProperty(1, BAbsTime.DEFAULT, null);
  public static final Property failureCause = newProperty(1, "", null);

  public String getJobState() { return getString(jobState); }

  public String getFailureCause() { return getString(failureCause); }

  /** Adds the job under the job service, starts its thread and returns its ord. */
  public BOrd submit(Context cx)
  {
    Sys.getService(BJobService.TYPE).add(null, this);
    alive = true;
    setString(jobState, "running", null);
    Thread thread = new Thread(() -> {
      try
      {
        doRun(cx);
        setString(jobState, "success", null);
      }
      catch (Throwable e)
      {
        log.log(Level.FINE, getName() + " failed", e);
        setString(failureCause, String.valueOf(e.getMessage()), null);
        setString(jobState, "failed", null);
      }
      finally
      {
        alive = false;
      }
    }, "Job:" + getName());
    thread.setDaemon(true);
    thread.start();
    return getSlotPathOrd();
  }

  protected abstract void doRun(Context cx) throws Exception;

  public boolean isAlive() { return alive; }

  public JobLog log() { return jobLog; }

  public void progress(int percent) { setInt(progress, percent, null); }

  public int getProgress() { return getInt(progress); }

  public void heartbeat() { set(heartbeatTime, BAbsTime.now(), null); }

  private volatile boolean alive;
  private final JobLog jobLog = new JobLog();
  private static final Logger log = Logger.getLogger("dcCommissioning");
}
