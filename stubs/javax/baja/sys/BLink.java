// Stand-in for the host framework's link: once activated, each change of the source slot is
// copied into the target slot of the component the link was added to.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BLink
  extends BValue
  implements Subscriber
{
  public BLink(BOrd sourceOrd, String sourceSlot, String targetSlot, boolean enabled)
  {
    this.sourceOrd = sourceOrd;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
    this.enabled = enabled;
  }

  public void activate()
  {
    if (enabled)
      ((BComponent)sourceOrd.resolve(Sys.getStation()).get()).subscribe(this);
  }

  public void event(BComponentEvent event)
  {
    if (event.getId() == BComponentEvent.PROPERTY_CHANGED && event.getSlot().getName().equals(sourceSlot) && target != null)
      target.set(targetSlot, event.getSourceComponent().get(sourceSlot));
  }

  /** The component the link was added to. */
  BComponent target;
  private final BOrd sourceOrd;
  private final String sourceSlot;
  private final String targetSlot;
  private final boolean enabled;
}
