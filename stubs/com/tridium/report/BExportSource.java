// Stand-in for the host framework's report export source (plain: generating records the time).
package com.tridium.report;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BExportSource
  extends BComponent
{
  public static final Property lastGenerated = newProperty(1, BAbsTime.DEFAULT, null);

  public void generate() { set(lastGenerated, BAbsTime.now(), null); }
}
