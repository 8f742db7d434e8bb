/*
 * Holds a device's two variable templates as properties: a hidden cmd template made with the
 * no-argument constructor, and a read-only delay template made by BVariableTemplate.makeDelay().
 * In a running station, external points may only be placed under this component.
 */
package com.quavivex.comm;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDeviceTemplate holds the command and delay variable templates.
 */
@NiagaraType
@NiagaraProperties({
  // The flags and defaults here repeat those passed to newProperty below, so change both together.
  @NiagaraProperty(
    name = "cmd",
    type = "BVariableTemplate",
    defaultValue = "new BVariableTemplate()",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
     name = "delay",
     type = "BVariableTemplate",
     defaultValue = "BVariableTemplate.makeDelay()",
     flags = Flags.READONLY
  )
})
public class BDeviceTemplate  extends BComponent
{

  public BDeviceTemplate()
  {
  }

 /*-(begin-bajadoc-) 
     <p> 
     Property "cmd". 
     @summary Property cmd 
 -(end-bajadoc-)*/
 public final static Property cmd = newProperty(Flags.HIDDEN, new BVariableTemplate(), null);
 // The cast assumes the cmd slot always holds a BVariableTemplate.
 public BVariableTemplate getCmd() { return (BVariableTemplate)get(cmd); }
 public void setCmd(BVariableTemplate v) { set(cmd, v, null); }

 /*-(begin-bajadoc-) 
     <p> 
     Property "delay". 
     @summary Property delay 
 -(end-bajadoc-)*/
 public final static Property delay = newProperty(Flags.READONLY, BVariableTemplate.makeDelay(), null);
 // The READONLY flag limits user edits; code can still replace the template through setDelay.
 public BVariableTemplate getDelay() { return (BVariableTemplate)get(delay); }
 public void setDelay(BVariableTemplate v) { set(delay, v, null); }

 //Type
 public Type getType() { return TYPE; }
 public static final Type TYPE = Sys.loadType(BDeviceTemplate.class);
}
