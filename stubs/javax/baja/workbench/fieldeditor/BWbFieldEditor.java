// Stand-in for the workbench's field editor: it edits a value by its string encoding (enums by
// tag or ordinal) when its dialog asks.
package javax.baja.workbench.fieldeditor;

import java.io.PrintStream;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BWbFieldEditor
  extends BWidget
{
  public static BWbFieldEditor makeFor(BValue value, Context cx)
  {
    BWbFieldEditor editor = new BWbFieldEditor();
    editor.value = value;
    return editor;
  }

  public void loadValue(BValue value, BFacets facets)
  {
    this.value = value;
    this.facets = facets;
  }

  public BObject saveValue() { return value; }

  public void print(PrintStream out) { out.println("  = " + value.toString(facets)); }

  public void ask()
  {
    String text = BDialog.ask("  new value [" + value.toString(facets) + "]: ");
    if (text.isEmpty() || !(value instanceof BSimple))
      return;
    try { value = (BValue)((BSimple)value).decodeFromString(text); }
    catch (Exception e) { System.out.println("[error] invalid value: " + text); }
  }

  private BValue value;
  private BFacets facets;
}
