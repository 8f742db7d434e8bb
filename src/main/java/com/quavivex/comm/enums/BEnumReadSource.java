/*
 * Frozen Niagara enum choosing where a value is read from: the present value (ordinal 0, the
 * default) or a trend log's last value (ordinal 1).
 */
package com.quavivex.comm.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumReadSource
 */
@NiagaraType
@NiagaraEnum(range={
  @Range(value="presentValue", ordinal=0), 
  @Range(value="trendLogLastValue", ordinal=1), 
})
public final class BEnumReadSource extends BFrozenEnum {

  public static final int PRESENT_VALUE = 0;
  public static final int TREND_LOG_LAST_VALUE = 1;

  public static final BEnumReadSource presentValue = new BEnumReadSource(PRESENT_VALUE);
  public static final BEnumReadSource trendLogLastValue = new BEnumReadSource(TREND_LOG_LAST_VALUE);

  // Returns the shared instance for an ordinal through the range of presentValue, so make(1) gives
  // trendLogLastValue.
  public static BEnumReadSource make(int ordinal) {
    return (BEnumReadSource)presentValue.getRange().get(ordinal, false);
  }
  public static BEnumReadSource make(String tag) {
    return (BEnumReadSource)presentValue.getRange().get(tag); 
  }

  private BEnumReadSource(int ordinal) { super(ordinal); } 
  public static final BEnumReadSource DEFAULT = presentValue;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumReadSource.class);
}
