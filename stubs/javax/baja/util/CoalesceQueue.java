// Stand-in for the host framework's bounded work queue.
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CoalesceQueue
{
  /**
   * This stub queues every runnable, unlike the framework's coalesce queue, which merges entries
   * with equal coalesce keys.
   */
  public CoalesceQueue(int maxSize) { queue = new LinkedBlockingQueue<>(maxSize); }

  public void enqueue(Runnable r)
  {
    if (!queue.offer(r))
      throw new IllegalStateException("Queue full");
  }

  /** The next runnable, null when none came within the timeout. */
  public Runnable dequeue(long timeoutMillis) throws InterruptedException { return queue.poll(timeoutMillis, TimeUnit.MILLISECONDS); }

  public int size() { return queue.size(); }

  private final LinkedBlockingQueue<Runnable> queue;
}
