// Stand-in for the workbench's file chooser filter by extension.
package javax.baja.ui.file;

public class ExtFileFilter
{
  public ExtFileFilter(String description, String extension) { this.description = description; }

  public String toString() { return description; }

  private final String description;
}
