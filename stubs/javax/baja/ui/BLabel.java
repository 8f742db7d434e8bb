// Stand-in for the workbench's label.
package javax.baja.ui;

import java.io.PrintStream;

public class BLabel
  extends BWidget
{
  public BLabel(String text) { this.text = text; }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public void print(PrintStream out) { out.println(text); }

  /**
   * A plain field, unlike the framework's text property: setting it fires no change event.
   */
  private String text;
}
