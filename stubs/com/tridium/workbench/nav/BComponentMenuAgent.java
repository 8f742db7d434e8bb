// Stand-in for the workbench's component menu agent: it makes a component's popup menu, here
// empty for the agents to fill.
package com.tridium.workbench.nav;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

public class BComponentMenuAgent
  extends BComponent
{
  public BComponentMenuAgent() {}

  /**
   * This stub always returns an empty menu and ignores owner, object and context, whereas the
   * workbench's agent fills the menu for the component.
   */
  public BMenu doMakeMenu(BWidget owner, BObject object, Context cx) { return new BMenu(); }
}
