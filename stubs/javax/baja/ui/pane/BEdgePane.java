// Stand-in for the workbench's edge pane: here only its center widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  public void setCenter(BWidget widget)
  {
    if (get("center") != null)
      remove("center");
    add("center", widget);
  }
}
