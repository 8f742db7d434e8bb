// Stand-in for the host framework's worker: threads that run queued work.
package javax.baja.util;

import javax.baja.spy.SpyWriter;

public abstract class Worker
{
  public abstract void start(String threadName, int maxThreads);

  public abstract void stop();

  public abstract void spy(SpyWriter out) throws Exception;
}
