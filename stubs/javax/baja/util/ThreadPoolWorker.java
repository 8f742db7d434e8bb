// Stand-in for the host framework's thread pool worker: up to maxThreads threads take runnables
// from its queue and run them.
package javax.baja.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.spy.SpyWriter;

public class ThreadPoolWorker
  extends Worker
{
  public ThreadPoolWorker(CoalesceQueue queue) { this.queue = queue; }

  public synchronized void start(String threadName, int maxThreads)
  {
    for (int i = threads.size(); i < maxThreads; i++)
    {
      Thread t = new Thread(this::loop, threadName + ":" + i);
      t.setDaemon(true);
      threads.add(t);
      t.start();
    }
  }

  public synchronized void stop()
  {
    for (Thread t : threads)
      t.interrupt();
    threads.clear();
  }

  public void spy(SpyWriter out)
  {
    out.println("threads: " + threads.size() + ", queued: " + queue.size());
  }

  private void loop()
  {
    while (!Thread.currentThread().isInterrupted())
    {
      Runnable r;
      try { r = queue.dequeue(1000); }
      catch (InterruptedException e) { return; }
      if (r == null)
        continue;
      try { r.run(); }
      catch (Throwable e) { log.log(Level.WARNING, "Worker task failed", e); }
    }
  }

  private final CoalesceQueue queue;
  private final List<Thread> threads = new ArrayList<>();
  private static final Logger log = Logger.getLogger("dcCommissioning");
}
