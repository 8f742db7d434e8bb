// Stand-in for the workbench's command: a labelled action of a widget (its label is the lexicon
// text of <key>.label), with flags and an enabled state.
package javax.baja.ui;

import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, Lexicon lex, String key)
  {
    this.owner = owner;
    this.label = lex.getText(key + ".label");
  }

  /** A command with a plain label. */
  protected Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public BWidget getOwner() { return owner; }

  public String getLabel() { return label; }

  public int getFlags() { return flags; }

  public void setFlags(int flags) { this.flags = flags; }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public CommandArtifact doInvoke() throws Exception { return null; }

  /** Runs the command when it is enabled. */
  public CommandArtifact invoke() throws Exception
  {
    if (!enabled)
      throw new IllegalStateException(label + " is disabled");
    return doInvoke();
  }

  private final BWidget owner;
  private final String label;
  private int flags = 7;
  private boolean enabled = true;
}
