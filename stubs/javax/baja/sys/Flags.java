// Stand-in for the host framework's slot flags, with the bit values the module assumes.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int HIDDEN = 4;

  public static boolean isHidden(BComponent c, Slot slot) { return (c.getFlags(slot) & HIDDEN) != 0; }

  public static boolean isReadonly(BComponent c, Slot slot) { return (c.getFlags(slot) & READONLY) != 0; }
}
