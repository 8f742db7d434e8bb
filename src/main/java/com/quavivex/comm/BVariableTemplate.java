package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumModeVariableType;
import com.quavivex.comm.enums.BEnumReadSource;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/** 
 * Variable template is a device mode variable
 * <br>Each variable corresponds to a BACNET object
 * */
@NiagaraType
@NiagaraProperties({
	@NiagaraProperty(name="facets", type="BFacets", defaultValue="BFacets.DEFAULT"),
	@NiagaraProperty(name="variableType", type="BEnumModeVariableType", defaultValue="BEnumModeVariableType.DEFAULT"),
	@NiagaraProperty(name="variableIndex", type="int", defaultValue="0"),
	@NiagaraProperty(name="readSource", type="BEnumReadSource", defaultValue="BEnumReadSource.DEFAULT"),
})
@NiagaraActions({
	@NiagaraAction(name="makeCommand", flags=Flags.HIDDEN),
	@NiagaraAction(name="makeSetpoint"),
})
public class BVariableTemplate extends BComponent {
	/* Facets of the variable */
	public static final Property facets = newProperty(0, BFacets.DEFAULT, null);
	public BFacets getFacets() { return (BFacets)get(facets); }
	public void setFacets(BFacets v) { set(facets, v, null); }
	
	/* Bacnet type of the variable */
	public static final Property variableType = newProperty(0, BEnumModeVariableType.DEFAULT, null);
	public BEnumModeVariableType getVariableType() { return (BEnumModeVariableType)get(variableType); }
	public void setVariableType(BEnumModeVariableType v) { set(variableType, v, null); }
	
	/* Bacnet index of the variable */
	public static final Property variableIndex = newProperty(0, 0, null);
	public int getVariableIndex() { return getInt(variableIndex); }
	public void setVariableIndex(int v) { setInt(variableIndex, v, null); }
	
	/* Read source */
	public static final Property readSource = newProperty(0, BEnumReadSource.DEFAULT, null);
	public BEnumReadSource getReadSource() { return (BEnumReadSource)get(readSource); }
	public void setReadSource(BEnumReadSource v) { set(readSource, v, null); }
	
	/* Make Command */
	public static final Action makeCommand = newAction(Flags.HIDDEN, null);
	public void makeCommand() { invoke(makeCommand, null, null); }
	
	/* Make Setpoint */
	public static final Action makeSetpoint = newAction(0, null);
	public void makeSetpoint() { invoke(makeSetpoint, null, null); }
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BVariableTemplate.class);
	
	/**
	 * This object must be in a device template
	 * @param parent
	 * @return isParentLegal
	 */
	public boolean isParentLegal(BComponent parent) {
		if (Sys.getStation() != null) {
			if (!(parent instanceof BDeviceTemplate))
				return false;
		}
		return true;
	}
	
	/**
	 * Make a Command from the variable
	 */
	public void doMakeCommand() {
		executeMakeCommand(null);
	}
	
	/**
	 * Make a Setpoint from the variable
	 */
	public void doMakeSetpoint() {
		executeMakeSetpoint(null);
	}
	
	/**
	 * @param objectName : Bacnet object name
	 * @param objectInstance : Bacnet object instance
	 * @return if the passed property is the same as one of this
	 */
	public boolean isSame(String objectName, int objectInstance) {
		// Compares against the enum tag, so objectName must be spelled exactly like a
		// BEnumModeVariableType tag; a null objectName throws NullPointerException.
		return objectName.equals(getVariableType().getTag()) &&
			   (objectInstance == getVariableIndex());
	}
	
	/**
	 * @return Bacnet object identifier from type and index 
	 * @throws Exception if the object type is bad 
	 */
	public BBacnetObjectIdentifier getBacnetObjectIdentifier() throws Exception {
		BBacnetObjectType objectType = null;
		// Only ordinals 1 to 3 map to BACnet types; any other ordinal, including the default, is
		// treated as an unknown type.
		switch (getVariableType().getOrdinal()) {
			case BEnumModeVariableType.ANALOG_VALUE: 		objectType = BBacnetObjectType.analogValue;			break;
			case BEnumModeVariableType.BINARY_VALUE: 		objectType = BBacnetObjectType.binaryValue; 		break;
			case BEnumModeVariableType.MULTI_STATE_VALUE: 	objectType = BBacnetObjectType.multiStateValue; 	break;
		}
		if (objectType == null)
			throw new Exception("Unknown object type for variable: " + getName());
		// For example, a binaryValue variable with index 4 gives the identifier binaryValue:4.
		return BBacnetObjectIdentifier.make(objectType.getOrdinal(), getVariableIndex());
	}
	
	/**
	 * Return the default value used when running variable as command
	 */
	public BValue getDefaultValue() {
		// Returns null for any variable type outside ordinals 1 to 3, so callers store null as the
		// value.
		switch (getVariableType().getOrdinal()) {
			case BEnumModeVariableType.ANALOG_VALUE: 		return BDouble.make(0); 
			case BEnumModeVariableType.BINARY_VALUE: 		return BBoolean.FALSE;
			case BEnumModeVariableType.MULTI_STATE_VALUE: {
				// Default value is the first entry of the range
				BEnumRange bEnumRange = (BEnumRange)getFacets().getFacet("range");
				int firstOrdinal = bEnumRange.getOrdinals()[0];
				String firstTag = bEnumRange.getTag(firstOrdinal);
				return bEnumRange.get(firstTag);
			} 
		}
		return null;
	}
	
	/**
	 * Make a new command in the same subfolder
	 * @param name Name of the command
	 * @return BCommand
	 */
	public BCommand executeMakeCommand(String name) {
		BCommand command = new BCommand();
		command.setCommandVariableName(getName());
		command.setCommandType(BEnumCommandType.write);
		command.setCommandValue(getDefaultValue());
		// A null name lets the parent pick a name. The flags are set only after the add, so the
		// property exists on the mounted command.
		getParent().asComponent().add(name, command);
		command.setFlags(BCommand.commandVariableName, Flags.READONLY);

		return command;
	}
	
	/**
	 * Make a new setpoint in the same subfolder, named after the variable with a "_set" suffix
	 * @param name unused
	 * @return BSetPoint
	 */
	public BSetPoint executeMakeSetpoint(String name) {
		BSetPoint setpoint = new BSetPoint();
		setpoint.setVariableName(getName());
		setpoint.setVariableValue(getDefaultValue());
		// Uses the variable name plus "_set", so making a second setpoint for the same variable
		// clashes with the existing slot name.
		getParent().asComponent().add(getName() + "_set", setpoint);
		setpoint.setFlags(BSetPoint.variableName, Flags.READONLY);

		return setpoint;
	}
	
	/**
	 * @return BProcessingWizard
	 */
	public BProcessingWizard getWizard() {
		// The variable sits in a device template; the template's container finds the wizard above it.
		return ((BDeviceContainer)getParent().asComponent().getParent()).getWizard();
	}
	
	/**
	 * @return A unnamed delay element
	 */
	public static BVariableTemplate makeDelay() {
		// No type or index is set, so the default type applies and getBacnetObjectIdentifier()
		// throws for it.
		BVariableTemplate variableTemplate = new BVariableTemplate();
		variableTemplate.setFacets(BFacets.make("units", BUnit.getUnit("second")));
		return variableTemplate;
	}
	
	public BIcon getIcon() {
		return icon;
	}
	private static final BIcon icon = BIcon.std("statusMixed.png");
}
