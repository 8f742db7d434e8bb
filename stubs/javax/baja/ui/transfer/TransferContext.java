// Stand-in for the workbench's drag-and-drop context: here a drop of a mark of components.
package javax.baja.ui.transfer;

import javax.baja.space.Mark;

public class TransferContext
{
  public TransferContext(Mark mark) { this.envelope = new TransferEnvelope(mark); }

  public TransferEnvelope getEnvelope() { return envelope; }

  public static class TransferEnvelope
  {
    TransferEnvelope(Mark mark) { this.mark = mark; }

    public boolean supports(TransferFormat format) { return format == TransferFormat.mark; }

    public Object getData(TransferFormat format) { return format == TransferFormat.mark ? mark : null; }

    private final Mark mark;
  }

  private final TransferEnvelope envelope;
}
