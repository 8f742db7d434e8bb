// Stand-in for the workbench's folder manager view: loading a target (a component) makes the
// view's model, controller and learn pane once; the view hears the target's events and reloads
// its rows when children come or go.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTagDictionary;

public abstract class BFolderManager
  extends BWidget
{
  protected abstract MgrModel makeModel();

  protected abstract MgrController makeController();

  protected abstract MgrLearn makeLearn();

  protected abstract MgrTagDictionary makeTagDictionary();

  public void doLoadValue(BObject value, Context cx)
  {
    if (target != null)
      target.unsubscribe(subscriber);
    currentValue = value;
    target = (BComponent)value;
    target.subscribe(subscriber);
    if (model == null)
    {
      model = makeModel();
      controller = makeController();
      learn = makeLearn();
      makeTagDictionary();
    }
  }

  public void handleComponentEvent(BComponentEvent event)
  {
    if (event.getSourceComponent() == target && event.getId() != BComponentEvent.PROPERTY_CHANGED)
      model.load(target);
  }

  public void stopped() throws Exception
  {
    if (target != null)
      target.unsubscribe(subscriber);
  }

  public BObject getCurrentValue() { return currentValue; }

  public BComponent getTarget() { return target; }

  public MgrModel getModel() { return model; }

  public MgrController getController() { return controller; }

  public MgrLearn getLearn() { return learn; }

  private final Subscriber subscriber = this::handleComponentEvent;
  private BObject currentValue;
  private BComponent target;
  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
}
