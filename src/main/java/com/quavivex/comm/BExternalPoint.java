package com.quavivex.comm;

import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * This component references an external control point by ord.
 */
@NiagaraType
@NiagaraProperties({
  // Ord of the external control point whose out value is copied into a device image.
  @NiagaraProperty(
    name = "pointOrd",
    type = "BOrd",
    defaultValue = "BOrd.DEFAULT"
  ),
  @NiagaraProperty(
    name = "showStatus",
    type = "boolean",
    defaultValue = "false"
  )
})
public class BExternalPoint extends BComponent
{

  public BExternalPoint()
  {
  }

 /*-(begin-bajadoc-) 
     <p> 
     Property "pointOrd". 
     @summary Property pointOrd 
 -(end-bajadoc-)*/
 public final static Property pointOrd = newProperty(0, BOrd.DEFAULT, null);
 public BOrd getPointOrd() { return (BOrd)get(pointOrd); }
 public void setPointOrd(BOrd v) { set(pointOrd, v, null); }

 /*-(begin-bajadoc-) 
     <p> 
     Property "showStatus". 
     @summary Property showStatus 
 -(end-bajadoc-)*/
 public final static Property showStatus = newProperty(0, false, null);
 public boolean getShowStatus() { return getBoolean(showStatus); }
 public void setShowStatus(boolean v) { setBoolean(showStatus, v, null); }

 //Type
 public Type getType() { return TYPE; }
 public static final Type TYPE = Sys.loadType(BExternalPoint.class);
 
 /**
  * BExternalPoints can only be included in a device template in a station.
  */
 public boolean isParentLegal(BComponent parent)
 {
	// Outside a running station (Sys.getStation() is null) any parent is accepted; inside one,
	// only a BDeviceTemplate may hold this point.
	if (Sys.getStation() != null && !(parent instanceof BDeviceTemplate))
	{
		return false;
	}
	
	return true;
 }
 
 /**
  * Updates the device image property with information
  * from the referenced point.  This will either add or 
  * update the mapped property.  If the reset flag is true
  * then the property will be reset instead of updated.
  * @param deviceImage the device image holding the mapped property
  * @param reset true to use the point's default value instead of its current value
  */
 public void update(BDeviceImage deviceImage, boolean reset)
 {
	 try
	 {
		 // The ord is resolved against the running station, so this only works inside one.
		 BControlPoint controlPoint = (BControlPoint)getPointOrd().resolve(Sys.getStation()).get();
		 BValue externalProperty = deviceImage.get(this.getName());
		 
		 // Check to see if the type is the same as what we want
		 if (((externalProperty instanceof BStatusValue) && !getShowStatus()) ||
			((!(externalProperty instanceof BStatusValue)) && getShowStatus()))
		 {
			 // Type mismatch so delete
			 deviceImage.remove(this.getName());
			 externalProperty = null;
		 }

		 if (externalProperty == null)
		 {
			 // Add property to device image
			 if (getShowStatus())
			 {
				 // The status value is copied so the device image does not share the point's live
				 // instance.
				 deviceImage.add(
					this.getName(),
					(reset ? controlPoint.getOutProperty().getDefaultValue().newCopy() : controlPoint.getOutStatusValue().newCopy()),
					Flags.READONLY,
					controlPoint.getFacets(),
					null);
			 }
			 else
			 {
				 // Without showStatus only the bare value is stored; the default value is cast to
				 // BStatusValue, so the point's out property must hold one.
				 deviceImage.add(
					this.getName(),
					(reset ? ((BStatusValue)(controlPoint.getOutProperty().getDefaultValue())).getValueValue() : controlPoint.getOutStatusValue().getValueValue()),
					Flags.READONLY,
					controlPoint.getFacets(),
					null);
			 }
		 }
		 else
		 { // Update the value of the property
			if (getShowStatus())
			{
				deviceImage.set(
					this.getName(),
					(reset ? controlPoint.getOutProperty().getDefaultValue().newCopy() : controlPoint.getOutStatusValue().newCopy()));
			}
			else
			{
				deviceImage.set(
					this.getName(),
					(reset ? ((BStatusValue)controlPoint.getOutProperty().getDefaultValue()).getValueValue() : controlPoint.getOutStatusValue().getValueValue()));
			}
		 }
		 
		 if (deviceImage.getDebug())
		 {
			// Logged only when the device image has debug turned on.
			log.fine("Updated external point " + this.getName() + " in device image " + deviceImage.getName() + " " + (reset == true ? "(reset)" : "")); 
		 }
	 } 
	 catch (Exception e)
	 {
		 e.printStackTrace();
	 }
 }
 
 /**
  * Returns the parent processing wizard.
  */
 public BProcessingWizard getWizard()
 {
	 // The point sits in a device template; the template's container finds the wizard above it.
	 return ((BDeviceContainer)getParent().asComponent().getParent()).getWizard();
 }
 
 // icon
 public BIcon getIcon() { return icon; }
  // Shared icon for every external point.
  private static final BIcon icon = BIcon.std("inLink.png");
  
  public static final Logger log = Logger.getLogger("dcCommissioning");
  public static final Lexicon lex = Lexicon.make("dcCommissioning");
}
