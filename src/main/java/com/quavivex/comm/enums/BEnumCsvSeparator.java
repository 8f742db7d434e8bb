/*
 * Turns the chosen CSV field separator into the character to write, as a frozen Niagara enum with
 * ordinals 0 to 5. Each fixed choice maps to one character in get(). auto instead decides at every
 * call from the JVM default locale, so that decimal numbers do not clash with the field separator.
 */
package com.quavivex.comm.enums;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumCsvSeparator
 */
@NiagaraType
@NiagaraEnum(range={
  @Range(value="auto", ordinal=0), 
  @Range(value="semicolon", ordinal=1),  
  @Range(value="comma", ordinal=2),
  @Range(value="tab", ordinal=3),
  @Range(value="space", ordinal=4),
  @Range(value="vertical", ordinal=5)
})
public final class BEnumCsvSeparator extends BFrozenEnum {

  public static final int AUTO = 0;
  public static final int SEMICOLON = 1;
  public static final int COMMA = 2;
  public static final int TAB = 3;
  public static final int SPACE = 4;
  public static final int VERTICAL = 5;

  public static final BEnumCsvSeparator auto = new BEnumCsvSeparator(AUTO);
  public static final BEnumCsvSeparator semicolon = new BEnumCsvSeparator(SEMICOLON);
  public static final BEnumCsvSeparator comma = new BEnumCsvSeparator(COMMA);
  public static final BEnumCsvSeparator tab = new BEnumCsvSeparator(TAB);
  public static final BEnumCsvSeparator space = new BEnumCsvSeparator(SPACE);
  public static final BEnumCsvSeparator vertical = new BEnumCsvSeparator(VERTICAL);

  public static BEnumCsvSeparator make(int ordinal) {
    return (BEnumCsvSeparator)auto.getRange().get(ordinal, false);
  }
  public static BEnumCsvSeparator make(String tag) {
    return (BEnumCsvSeparator)auto.getRange().get(tag); 
  }

  private BEnumCsvSeparator(int ordinal) { super(ordinal); } 
  public static final BEnumCsvSeparator DEFAULT = auto;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumCsvSeparator.class);

  // Checks the ordinal against each constant in turn; vertical (5), for example, returns '|'. Only
  // auto (0) reaches the locale branch.
  public char get() {
    if (this.getOrdinal() == SEMICOLON)
      return ';';
    else if (this.getOrdinal() == COMMA)
      return ',';
    else if (this.getOrdinal() == TAB)
      return '\t';
    else if (this.getOrdinal() == SPACE)
      return ' ';
    else if (this.getOrdinal() == VERTICAL)
      return '|';
    else {
      // auto: use semicolon when the locale decimal separator is a comma, comma otherwise
      DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance();
      // The cast relies on getNumberInstance returning a DecimalFormat, which it does for the
      // JDK's standard locales.
      DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
      char decimalSeparator = dfs.getDecimalSeparator();

      // With a comma decimal separator, a value such as 1,5 would split into two fields, so
      // semicolon is chosen. A period decimal separator gives comma.
      if (decimalSeparator == ',')
        return ';';
      else
        return ',';
    }
  }
}
