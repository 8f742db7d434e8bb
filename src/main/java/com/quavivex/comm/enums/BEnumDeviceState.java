/*
 * Frozen Niagara enum holding the device states idle, selected and running with ordinals 0 to 2.
 * idle is the default, and lookups go through the range of idle.
 */
package com.quavivex.comm.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumDeviceState
 */
@NiagaraType
@NiagaraEnum(range={
  @Range(value="idle", ordinal=0), 
  @Range(value="selected", ordinal=1), 
  @Range(value="running", ordinal=2) 
})
public final class BEnumDeviceState extends BFrozenEnum {

  public static final int IDLE = 0;
  public static final int SELECTED = 1;
  public static final int RUNNING = 2;

  public static final BEnumDeviceState idle = new BEnumDeviceState(IDLE);
  public static final BEnumDeviceState selected = new BEnumDeviceState(SELECTED);
  public static final BEnumDeviceState running = new BEnumDeviceState(RUNNING);

  // Returns the shared instance for an ordinal, so make(SELECTED) gives selected. The int
  // constants must match the @Range ordinals for this to hold.
  public static BEnumDeviceState make(int ordinal) {
    return (BEnumDeviceState)idle.getRange().get(ordinal, false);
  }
  public static BEnumDeviceState make(String tag) {
    return (BEnumDeviceState)idle.getRange().get(tag); 
  }

  private BEnumDeviceState(int ordinal) { super(ordinal); } 
  public static final BEnumDeviceState DEFAULT = idle;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumDeviceState.class);
}
