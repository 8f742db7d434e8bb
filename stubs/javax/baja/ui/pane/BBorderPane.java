// Stand-in for the workbench's border pane: a margin around one widget (not drawn).
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { add("content", content); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content); }
}
