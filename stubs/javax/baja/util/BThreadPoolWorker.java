// Stand-in for the host framework's thread pool worker component: when started it creates its
// worker and runs it on up to maxThreads threads (its "maxThreads" property if it has one);
// stopping it stops the threads.
package javax.baja.util;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;

public abstract class BThreadPoolWorker
  extends BComponent
{
  public BThreadPoolWorker() { this(1); }

  public BThreadPoolWorker(int maxThreads) { this.maxThreads = maxThreads; }

  public abstract IFuture postAsync(Runnable r);

  public abstract Worker getWorker();

  protected String getWorkerThreadName() { return "ThreadPoolWorker:" + getName(); }

  public void spy(SpyWriter out) throws Exception {}

  public void started() throws Exception
  {
    BValue threads = get("maxThreads");
    getWorker().start(getWorkerThreadName(), threads instanceof BInteger ? ((BInteger)threads).getInt() : maxThreads);
  }

  public void stopped() throws Exception { getWorker().stop(); }

  private final int maxThreads;
}
