// Stand-in for the host framework's simple job: its run(Context) is the job's work.
package javax.baja.job;

import javax.baja.sys.Context;

public abstract class BSimpleJob
  extends BJob
{
  public BSimpleJob() {}

  public abstract void run(Context cx) throws Exception;

  protected void doRun(Context cx) throws Exception { run(cx); }
}
