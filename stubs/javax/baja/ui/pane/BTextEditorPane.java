// Stand-in for the workbench's text editor pane (read-only where the module uses it).
package javax.baja.ui.pane;

import java.io.PrintStream;

import javax.baja.ui.BWidget;

public class BTextEditorPane
  extends BWidget
{
  public BTextEditorPane(String text, int rows, int columns, boolean editable) { this.text = text; }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public void print(PrintStream out)
  {
    if (!text.isEmpty())
      out.println(text);
  }

  private String text;
}
