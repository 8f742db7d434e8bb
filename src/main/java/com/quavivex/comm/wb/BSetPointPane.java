/*
 * Builds a form with one row per set point descriptor: the variable name as a label, then the
 * descriptor's field editor loaded with its value and facets, inside 15-pixel margins at the
 * centre of the pane.
 */
package com.quavivex.comm.wb;

import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

@NiagaraType
public class BSetPointPane extends BEdgePane {

	public static final Type TYPE = Sys.loadType(BSetPointPane.class);
	@Override
	public Type getType() { return TYPE; }


	/**
	 * Drop down holding the selected command
	 */
	private BListDropDown dropDown_command;

	public BSetPointPane( BWidget owner, List<BDeviceManager.FieldDescriptor> setPointList )
	{
		// Two columns, so each descriptor's label and editor fill exactly one row; an empty list
		// gives an empty grid.
		BGridPane gridPane = new BGridPane (2);
		gridPane.setRowGap (3.0);
		for( BDeviceManager.FieldDescriptor fieldDescriptor : setPointList )
		{
			gridPane.add (null, new BLabel (fieldDescriptor.getVariableName()));
			final BFacets facets = fieldDescriptor.getFacets();

			gridPane.add (null, fieldDescriptor.getFieldEditor());

			// The editor is the same instance added to the grid just above, so the loaded value is
			// what the row shows.
			fieldDescriptor.getFieldEditor().loadValue(fieldDescriptor.getValue(), facets);
		}

		BBorderPane borderPane = new BBorderPane (gridPane, 15.0, 15.0, 15.0, 15.0);

		setCenter (borderPane);
	}

	/**
	 * The pane shows set points only and builds no command drop-down, so no command is selected: null.
	 */
	public String getSelectedCommand()
	{
		return dropDown_command == null ? null : (String)dropDown_command.getSelectedItem();
	}
}
