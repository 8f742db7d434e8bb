// Stand-in for the workbench's transfer format (what a drag carries).
package javax.baja.ui.transfer;

public final class TransferFormat
{
  public static final TransferFormat mark = new TransferFormat();

  private TransferFormat() {}
}
