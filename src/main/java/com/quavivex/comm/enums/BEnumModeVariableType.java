/*
 * Frozen Niagara enum for a mode variable kind: none, analog, binary or multi-state value.
 * getUriElement turns each real kind into a lowercase hyphenated string element.
 */
package com.quavivex.comm.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumModeVariableType
 */
@NiagaraType
@NiagaraEnum(range={
  @Range(value="none", ordinal=0), 
  @Range(value="analogValue", ordinal=1),  
  @Range(value="binaryValue", ordinal=2),
  @Range(value="multiStateValue", ordinal=3) 
})
public final class BEnumModeVariableType extends BFrozenEnum {

  public static final int NONE = 0;
  public static final int ANALOG_VALUE = 1;
  public static final int BINARY_VALUE = 2;
  public static final int MULTI_STATE_VALUE = 3;

  public static final BEnumModeVariableType none = new BEnumModeVariableType(NONE);
  public static final BEnumModeVariableType analogValue = new BEnumModeVariableType(ANALOG_VALUE);
  public static final BEnumModeVariableType binaryValue = new BEnumModeVariableType(BINARY_VALUE);
  public static final BEnumModeVariableType multiStateValue = new BEnumModeVariableType(MULTI_STATE_VALUE);

  // Resolves an ordinal through the range of none. The int constants must stay equal to the @Range
  // ordinals so this lookup and the switch in getUriElement agree.
  public static BEnumModeVariableType make(int ordinal) {
    return (BEnumModeVariableType)none.getRange().get(ordinal, false);
  }
  public static BEnumModeVariableType make(String tag) {
    return (BEnumModeVariableType)none.getRange().get(tag); 
  }

  private BEnumModeVariableType(int ordinal) { super(ordinal); } 
  public static final BEnumModeVariableType DEFAULT = none;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumModeVariableType.class);

  // Maps the ordinal to its element; MULTI_STATE_VALUE (3), for example, gives multi-state-value.
  // none, which is also the default, has no element and throws a checked Exception. Callers must
  // therefore set a real type or handle the failure.
  public String getUriElement() throws Exception {
    switch (this.getOrdinal()) {
      case ANALOG_VALUE :
        return "analog-value";
      case BINARY_VALUE :
        return "binary-value";
      case MULTI_STATE_VALUE :
        return "multi-state-value";
      case NONE :
      default :
        throw new Exception("Unsupported variable type");
    }
  }
}
