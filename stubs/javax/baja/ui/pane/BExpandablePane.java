// Stand-in for the workbench's expandable pane: a header over a content that is shown when
// expanded.
package javax.baja.ui.pane;

import java.io.PrintStream;

import javax.baja.ui.BWidget;

public class BExpandablePane
  extends BWidget
{
  public BExpandablePane(BWidget header, BWidget content)
  {
    add("header", header);
    add("content", content);
  }

  public void setExpanded(boolean expanded) { this.expanded = expanded; }

  public void setExpanderVisible(boolean visible) {}

  public void print(PrintStream out)
  {
    ((BWidget)get("header")).print(out);
    if (expanded)
      ((BWidget)get("content")).print(out);
  }

  private boolean expanded;
}
