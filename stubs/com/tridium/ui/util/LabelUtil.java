// Stand-in for the workbench's label helper: a label and its widget in a grid.
package com.tridium.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;

public class LabelUtil
{
  public static void addLabelWidgetPair(BGridPane grid, String label, BWidget widget)
  {
    grid.add(null, new BLabel(label + ":"));
    grid.add(null, widget);
  }
}
