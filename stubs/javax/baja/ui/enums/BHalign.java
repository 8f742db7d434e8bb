// Stand-in for the workbench's horizontal alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign
  extends BFrozenEnum
{
  public static final BHalign left = new BHalign(0);
  public static final BHalign fill = new BHalign(3);

  private BHalign(int ordinal) { super(ordinal); }
}
