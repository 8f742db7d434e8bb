// Stand-in for the workbench's grid pane: its children print in order; there is no layout.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) {}

  public void setRowGap(double gap) {}

  public void setColumnGap(double gap) {}

  public void setValign(BValign align) {}

  public void setHalign(BHalign align) {}

  public void setStretchColumn(int column) {}
}
