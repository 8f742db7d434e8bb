/*
 * Frozen Niagara enum for five command kinds: none, runDefault, run, cancel and write. Each int
 * constant equals its @Range ordinal, and each kind has one shared instance. Both make methods
 * look up those shared instances through the range of none, so callers never build new ones.
 */
package com.quavivex.comm.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumCommandType
 */
@NiagaraType
@NiagaraEnum(range={
  @Range(value="none", ordinal=0), 
  @Range(value="runDefault", ordinal=1),  
  @Range(value="run", ordinal=2),
  @Range(value="cancel", ordinal=3), 
  @Range(value="write", ordinal=4) 
})
public final class BEnumCommandType extends BFrozenEnum {

  public static final int NONE = 0;
  public static final int RUN_DEFAULT = 1;
  public static final int RUN = 2;
  public static final int CANCEL = 3;
  public static final int WRITE = 4;
  
  public static final BEnumCommandType none = new BEnumCommandType(NONE);
  public static final BEnumCommandType runDefault = new BEnumCommandType(RUN_DEFAULT);
  public static final BEnumCommandType run = new BEnumCommandType(RUN);
  public static final BEnumCommandType cancel = new BEnumCommandType(CANCEL);
  public static final BEnumCommandType write = new BEnumCommandType(WRITE);
  
  // Resolves an ordinal through the enum range, so make(2) gives run. This lookup only matches
  // while the constants stay equal to the annotated ordinals.
  public static BEnumCommandType make(int ordinal) {
    return (BEnumCommandType)none.getRange().get(ordinal, false);
  }
  public static BEnumCommandType make(String tag) {
    return (BEnumCommandType)none.getRange().get(tag); 
  }

  private BEnumCommandType(int ordinal) { super(ordinal); } 
  public static final BEnumCommandType DEFAULT = none;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumCommandType.class);
}
