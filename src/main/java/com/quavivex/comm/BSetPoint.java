package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumModeVariableType;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Setpoint to modify variable
 * <br>This object can be added only in a device template
 **/
@NiagaraType
@NiagaraProperties({
	@NiagaraProperty(name="variableName", type="String", defaultValue="", flags=Flags.READONLY),
	@NiagaraProperty(name="variableValue", type="BValue", defaultValue="BString.make(\"\")"),
	@NiagaraProperty(name="configured", type="boolean", defaultValue="false"),
})
@NiagaraAction(
	name="init",
	flags=Flags.HIDDEN
)
public class BSetPoint extends BComponent {
	public static final Property variableName = newProperty(Flags.READONLY, "", null);
	public String getVariableName() { return getString(variableName); }
	public void setVariableName(String v) { setString(variableName, v, null); }
	
	public static final Property variableValue = newProperty(0, BString.make(""), null);
	public BValue getVariableValue() { return get(variableValue); }
	public void setVariableValue(BValue v) { set(variableValue, v, null); }

	public static final Property configured = newProperty(0, false, null);
	public boolean getConfigured() { return getBoolean(configured); }
	public void setConfigured(boolean v) { setBoolean(configured, v, null); }
	
	public static final Action init = newAction(Flags.HIDDEN, null);
	public void init() { invoke(init, null, null); }
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSetPoint.class);
	
	/**
	 * This object must be in a device template
	 * @param parent
	 * @return isParentLegal
	 */
	public boolean isParentLegal(BComponent parent) {
		// Outside a running station, such as offline editing, any parent is accepted; the device
		// template rule is enforced only when a station is present.
		if (Sys.getStation() != null) {
			if (!(parent instanceof BDeviceTemplate))
				return false;
		}
		return true;
	}
	
	/**
	 * Run this setpoint through the wizard
	 * @throws Exception if exception
	 */
	public void doExecute() throws Exception {
		// The wizard identifies the command to run by this component's slot name, so renaming the
		// setpoint changes what is run.
		getWizard().doRunCommand(BString.make(getName()));
	}
	
	/**
	 * Init variable value from the template default value
	 */
	public void doInit() {
		// Throws ClassCastException if the named slot is not a variable template, and
		// NullPointerException if no slot has that name; check() reports the missing case with a
		// clearer message.
		BVariableTemplate variableTemplate = (BVariableTemplate)getParent().asComponent().get(getVariableName());
		setVariableValue(variableTemplate.getDefaultValue());
	}
	
	/**
	 * Check some slots
	 * @throws Exception if exception
	 */
	public void check() throws Exception {
		// The lookup goes through the parent component rather than getVariableTemplate(), so a
		// missing name is reported before the cast to BDeviceTemplate can fail.
		BVariableTemplate variableTemplate = (BVariableTemplate)getParent().asComponent().get(getVariableName());
		if (variableTemplate == null)
			throw new Exception("Bad variable name for Setpoint: " + getName());
		BVariableTemplate variable = getVariableTemplate();
		// Only multi-state variables need a "range" facet, because their default value is taken
		// from its first entry.
		if (variable.getVariableType().equals(BEnumModeVariableType.multiStateValue)) {
			BEnumRange range = (BEnumRange)variable.getFacets().getFacet("range");
			if (range == null)
				throw new Exception("No Range in variable in device template");
		}
	}
	
	/**
	 * @return the variable template from name
	 */
	public BVariableTemplate getVariableTemplate() {
		return (BVariableTemplate)((BDeviceTemplate)getParent()).get(getVariableName());
	}

	/**
	 * @return BProcessingWizard
	 */
	public BProcessingWizard getWizard() {
		// The setpoint sits in a device template; the template's container finds the wizard above it.
		return ((BDeviceContainer)getParent().asComponent().getParent()).getWizard();
	}
	
	public BIcon getIcon() {
		return icon;
	}
	private static final BIcon icon = BIcon.std("edit.png");	
}
