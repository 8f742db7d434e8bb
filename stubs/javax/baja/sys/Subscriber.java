// Stand-in for the host framework's component subscriber: receives a component's events.
package javax.baja.sys;

public interface Subscriber
{
  void event(BComponentEvent event);
}
