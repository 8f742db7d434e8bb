package com.quavivex.comm;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BImageEntry holds the name, ord and parent path of a component,
 * and whether it is a folder.
 */
@NiagaraType
@NiagaraProperties({
  // Properties that describe one component in the image; compParentPath carries flag value 64.
  @NiagaraProperty(
    name = "compName",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "compOrd",
    type = "BOrd",
    defaultValue = "BOrd.DEFAULT"
  ),
  @NiagaraProperty(
    name = "compParentPath",
    type = "String",
    defaultValue = "",
    flags = 64
  ),
  @NiagaraProperty(
     name = "isFolder",
     type = "boolean",
     defaultValue = "false"
  )
})
public class BImageEntry extends BComponent
{

  // Public no-argument constructor, required so the type can be created by the framework.
  public BImageEntry()
  {
  }

 /*-(begin-bajadoc-) 
     <p> 
     Property "compName". 
     @summary Property compName 
 -(end-bajadoc-)*/
 public final static Property compName = newProperty(0, "", null);
 public String getCompName() { return getString(compName); }
 public void setCompName(String v) { setString(compName, v, null); }

 /*-(begin-bajadoc-) 
     <p> 
     Property "compOrd". 
     @summary Property compOrd 
 -(end-bajadoc-)*/
 public final static Property compOrd = newProperty(0, BOrd.DEFAULT, null);
 public BOrd getCompOrd() { return (BOrd)get(compOrd); }
 public void setCompOrd(BOrd v) { set(compOrd, v, null); }

 /*-(begin-bajadoc-) 
     <p> 
     Property "compParentPath". 
     @summary Property compParentPath 
 -(end-bajadoc-)*/
 public final static Property compParentPath = newProperty(64, "", null);
 public String getCompParentPath() { return getString(compParentPath); }
 public void setCompParentPath(String v) { setString(compParentPath, v, null); }

 /*-(begin-bajadoc-) 
     <p> 
     Property "isFolder". 
     @summary Property isFolder 
 -(end-bajadoc-)*/
 public final static Property isFolder = newProperty(0, false, null);
 public boolean getIsFolder() { return getBoolean(isFolder); }
 public void setIsFolder(boolean v) { setBoolean(isFolder, v, null); }

 //Type
 public Type getType() { return TYPE; }
 public static final Type TYPE = Sys.loadType(BImageEntry.class);
 
 // icon
 public BIcon getIcon() 
 { 
	 // Folder entries and device entries are told apart only by isFolder.
	 if (getIsFolder())
	 {
		 return folderIcon; 
	 }
	 else
	 {
		 return deviceIcon;
	 }
 }
  private static final BIcon folderIcon = BIcon.std("folder.png");
  private static final BIcon deviceIcon = BIcon.std("device.png");
}
