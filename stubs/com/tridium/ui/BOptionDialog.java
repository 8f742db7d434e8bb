// Stand-in for the workbench's option dialog, on the console: like a dialog whose yes button can
// be relabelled and disabled; content buttons can be pressed before a dialog button.
package com.tridium.ui;

import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BOptionDialog
{
  public BOptionDialog(BWidget owner, String title, BWidget content, int buttons, Object icon, Object parent)
  {
    this.title = title;
    this.content = content;
    this.buttons = buttons;
  }

  public BButton getYesButton() { return yes; }

  public void setBoundsCenteredOnOwner() {}

  public void open() { result = BDialog.open(title, content, buttons, yes); }

  public int getResult() { return result; }

  private final String title;
  private final BWidget content;
  private final int buttons;
  private final BButton yes = new BButton("yes");
  private int result;
}
