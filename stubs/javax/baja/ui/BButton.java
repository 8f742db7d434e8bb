// Stand-in for the workbench's button: pressing it runs its command.
package javax.baja.ui;

import java.io.PrintStream;

public class BButton
  extends BWidget
{
  public BButton(String text) { this.text = text; }

  public BButton(Command command)
  {
    this(command.getLabel());
    this.command = command;
  }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public Command getCommand() { return command; }

  public void print(PrintStream out) { out.println("[" + text + "]" + (enabled ? "" : " (disabled)")); }

  /**
   * Plain fields, unlike the framework's text and enabled properties: setters fire no change
   * events.
   */
  private String text;
  private Command command;
  private boolean enabled = true;
}
