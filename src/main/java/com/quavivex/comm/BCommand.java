package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumCommandType;

import javax.baja.nre.annotations.NiagaraAction;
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
 * An executable command within a device template.
 *
 */
@NiagaraType

@NiagaraProperty(
  name = "commandType",
  type = "BEnumCommandType",
  defaultValue = "BEnumCommandType.DEFAULT"
)

@NiagaraProperty(
  name = "commandVariableName",
  type = "String",
  defaultValue = "",
  flags = Flags.READONLY
)

@NiagaraProperty(
  name = "commandValue",
  type = "BValue",
  defaultValue = "BString.make(\"\")"
)

@NiagaraAction(name="execute")
@NiagaraAction(name="init", flags=Flags.HIDDEN)

public class BCommand extends BComponent {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "commandType"

  /**
   * Slot for the {@code commandType} property.
   * @see com.quavivex.comm.BCommand#getCommandType
   * @see com.quavivex.comm.BCommand#setCommandType
   */
  public static final Property commandType = newProperty(0, BEnumCommandType.DEFAULT, null);

  /**
   * Get the {@code commandType} property.
   * @see com.quavivex.comm.BCommand#commandType
   */
  public BEnumCommandType getCommandType() { return (BEnumCommandType)get(commandType); }

  /**
   * Set the {@code commandType} property.
   * @see com.quavivex.comm.BCommand#commandType
   */
  public void setCommandType(BEnumCommandType v) { set(commandType, v, null); }

  //endregion Property "commandType"

  //region Property "commandVariableName"

  /**
   * Slot for the {@code commandVariableName} property.
   * @see com.quavivex.comm.BCommand#getCommandVariableName
   * @see com.quavivex.comm.BCommand#setCommandVariableName
   */
  public static final Property commandVariableName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code commandVariableName} property.
   * @see com.quavivex.comm.BCommand#commandVariableName
   */
  public String getCommandVariableName() { return getString(commandVariableName); }

  /**
   * Set the {@code commandVariableName} property.
   * @see com.quavivex.comm.BCommand#commandVariableName
   */
  public void setCommandVariableName(String v) { setString(commandVariableName, v, null); }

  //endregion Property "commandVariableName"

  //region Property "commandValue"

  /**
   * Slot for the {@code commandValue} property.
   * @see com.quavivex.comm.BCommand#getCommandValue
   * @see com.quavivex.comm.BCommand#setCommandValue
   */
  public static final Property commandValue = newProperty(0, BString.make(""), null);

  /**
   * Get the {@code commandValue} property.
   * @see com.quavivex.comm.BCommand#commandValue
   */
  public BValue getCommandValue() { return get(commandValue); }

  /**
   * Set the {@code commandValue} property.
   * @see com.quavivex.comm.BCommand#commandValue
   */
  public void setCommandValue(BValue v) { set(commandValue, v, null); }

  //endregion Property "commandValue"

  //region Action "execute"

  /**
   * Slot for the {@code execute} action.
   * @see com.quavivex.comm.BCommand#execute()
   */
  public static final Action execute = newAction(0, null);

  /**
   * Invoke the {@code execute} action.
   * @see com.quavivex.comm.BCommand#execute
   */
  public void execute() { invoke(execute, null, null); }

  //endregion Action "execute"

  //region Action "init"

  /**
   * Slot for the {@code init} action.
   * @see com.quavivex.comm.BCommand#init()
   */
  public static final Action init = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code init} action.
   * @see com.quavivex.comm.BCommand#init
   */
  public void init() { invoke(init, null, null); }

  //endregion Action "init"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  /**
   * The Type is loaded once per class and returned by getType for every instance.
   */
  public static final Type TYPE = Sys.loadType(BCommand.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

/////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.std("animate.png");

/////////////////////////////////////////////////////////////////
// Constructor
/////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public BCommand()
  {
  }

/////////////////////////////////////////////////////////////////
// BComponent
/////////////////////////////////////////////////////////////////

    /**
     * Inside a station, a Command is only legal under a device template.
     */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // Outside a running station any parent is accepted. Inside one, a Command may only sit
    // directly under a BDeviceTemplate, which the lookups in doInit, check and getVariableTemplate
    // depend on.
    if (Sys.getStation() == null || parent instanceof BDeviceTemplate)
    {
      return true;
    }
    return false;
  }

/////////////////////////////////////////////////////////////////
// Actions
/////////////////////////////////////////////////////////////////

  /**
   * Runs this command through the wizard, unless it is a cancel command.
   * @throws Exception
   */
  public void doExecute() throws Exception
  {
    // A cancel command does nothing here. Every other type, including none, is passed on to the
    // wizard.
    if(!getCommandType().equals(BEnumCommandType.cancel))
    {
      // The wizard finds the command by this component's slot name, so renaming the slot changes
      // what gets run.
      getWizard().doRunCommand(BString.make(getName()));
    }
  }

  /**
   * Initializes the command value from the default value of its variable template.
   */
  public void doInit() {
    // The variable is looked up by name among the parent's slots. An unknown name makes get return
    // null, and the next line then throws. A slot that is not a BVariableTemplate fails the cast.
    BVariableTemplate variableTemplate = ((BVariableTemplate)getParent().asComponent().get(getCommandVariableName()));
    // This replaces any value already set on the command.
    setCommandValue(variableTemplate.getDefaultValue());
  }

  /**
   * BCommand check.
   *
   * @throws Exception
   */
  public void check() throws Exception
  {
    // check command type
    if (getCommandType().equals(BEnumCommandType.none))
    {
      // none is treated as an unset type, and the check fails before the variable name is even
      // looked at.
      throw new Exception("Command type is not defined for Command:" + getName());
    }

    // check command varaible name exists
    BVariableTemplate variableTemplate = (BVariableTemplate)getParent().asComponent().get(getCommandVariableName());
    // The name has to match a sibling slot under the same parent. An empty name also ends up here
    // unless a slot with that name exists.
    if (variableTemplate == null)
    {
      throw new Exception("Bad command variable name for Command: " + getName());
    }

    // commands other than write need a range on their variable
    if(!getCommandType().equals(BEnumCommandType.write))
    {
        // This looks the variable up a second time, through getVariableTemplate. That call casts
        // the parent to BDeviceTemplate, so it only works when the parent really is one.
        BVariableTemplate commandVariableTemplate = getVariableTemplate();
        // get range from facets
        BEnumRange range = (BEnumRange)commandVariableTemplate.getFacets().getFacet("range");
        // Only a missing facet is rejected here. A range facet of some other type fails at the
        // cast just above instead.
        if (range == null) throw new Exception("No Range in Command Variable in device template");
    }
  }

/////////////////////////////////////////////////////////////////
// Convenience Methods
/////////////////////////////////////////////////////////////////

  /**
   * Get the command variable referenced by this Command
   * @return BVariableTemplate
   */
  public BVariableTemplate getVariableTemplate()
  {
    // This throws ClassCastException if the parent is not a BDeviceTemplate, and returns null if
    // no slot has the variable name.
    return (BVariableTemplate)((BDeviceTemplate)getParent()).get(getCommandVariableName());
  }

  /**
   * Get the BProcessingWizard that holds this command's template.
   *
   */
  public BProcessingWizard getWizard()
  {
    // The command sits in a device template; the template's container finds the wizard above it.
    return ((BDeviceContainer)getParent().asComponent().getParent()).getWizard();
  }

    /**
     * Every command shares the same static icon instance.
     */
    @Override
    public BIcon getIcon() {
        return icon;
    }
}
