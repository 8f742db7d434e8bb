/*
 * Builds a Workbench pane with a single drop-down of command names, preselects one, and reports
 * back which one the user picked. The constructor fills a one-column grid with the drop-down,
 * wraps the grid in a border of 15.0 on every side and puts that border in the center of this edge
 * pane. getSelectedCommand then reads the drop-down's current item.
 */
package com.quavivex.comm.wb;

import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

@NiagaraType
public class BCommandSelectPane extends BEdgePane
{
  public BCommandSelectPane(final BWidget context, final List<String> commandList, final String initCommand)
  {
    BGridPane gridPane;
    BBorderPane borderPane;
    int index;

    gridPane = new BGridPane(1);
    gridPane.setRowGap(10);

    dropDown_command = new BListDropDown();
    index = 0;
    // index tracks the list position of the tag just added, so the selected index matches that
    // item.
    for (final String tag : commandList)
    {
      dropDown_command.getList().addItem(tag);
      // If initCommand occurs more than once, the last match stays selected; if it is not in the
      // list, this loop selects nothing.
      if (tag.equals(initCommand)) dropDown_command.setSelectedIndex(index);
      ++index;
    }

    gridPane.add(null, dropDown_command);

    final double distance = 15.0;
    borderPane = new BBorderPane(gridPane, distance, distance, distance, distance);

    setCenter(borderPane);
  }

  public String getSelectedCommand()
  {
    // The cast holds because the constructor adds only String tags to the list.
    return (String)dropDown_command.getSelectedItem();
  }

  /*
  From BObject.
   */

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCommandSelectPane.class);

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BListDropDown dropDown_command;
}
