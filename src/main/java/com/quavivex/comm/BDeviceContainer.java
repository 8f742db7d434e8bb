package com.quavivex.comm;

import com.quavivex.comm.jobs.BDiscoverJob;
import com.quavivex.comm.jobs.BWriteConfigSetpointsJob;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds a set of BDeviceImage. This is similar to BDeviceTemplate but this is used as a Drop reference.
 *
 */
@NiagaraType

@NiagaraProperty(
        name = "deviceTemplate",
        type = "BDeviceTemplate",
        defaultValue = "new BDeviceTemplate()"
)

@NiagaraProperty(
  name = "commissionable",
  type = "boolean",
  defaultValue = "false",
  flags = Flags.READONLY
)

@NiagaraAction(
  name = "runCommand",
  parameterType = "BString",
  defaultValue = "BString.make(\"\")",
  returnType = "BOrd",
  flags = Flags.HIDDEN
)

@NiagaraAction(
  name = "cancelCommand",
  parameterType = "BComponent",
  defaultValue = "new BComponent()",
  returnType = "BOrd",
  flags = Flags.HIDDEN
)

@NiagaraAction(name="verifyDevices")
@NiagaraAction(name="updateDevicesStatus")
@NiagaraAction(name="poll", returnType = "BOrd")
@NiagaraAction(name="discover", returnType = "BOrd", flags=Flags.HIDDEN)
@NiagaraAction(name="writeConfigSetPoints", parameterType = "BOrdList", defaultValue = "BOrdList.DEFAULT", returnType = "BOrd", flags = Flags.HIDDEN)
@NiagaraAction(name="report", flags=Flags.HIDDEN)
@NiagaraAction(name="executeDrop", parameterType = "BComponent", defaultValue = "new BComponent()", flags=Flags.HIDDEN)
@NiagaraAction(name="isReadyForReport", returnType = "BBoolean", flags=Flags.HIDDEN)
@NiagaraAction(name="assignDebug", parameterType = "BBoolean", defaultValue = "BBoolean.FALSE", flags = Flags.HIDDEN)
public class BDeviceContainer extends BComponent
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "deviceTemplate"

  /**
   * Slot for the {@code deviceTemplate} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#getDeviceTemplate
   * @see com.quavivex.comm.BDeviceContainer#setDeviceTemplate
   */
  public static final Property deviceTemplate = newProperty(0, new BDeviceTemplate(), null);

  /**
   * Get the {@code deviceTemplate} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#deviceTemplate
   */
  public BDeviceTemplate getDeviceTemplate() { return (BDeviceTemplate)get(deviceTemplate); }

  /**
   * Set the {@code deviceTemplate} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#deviceTemplate
   */
  public void setDeviceTemplate(BDeviceTemplate v) { set(deviceTemplate, v, null); }

  //endregion Property "deviceTemplate"

  //region Property "commissionable"

  /**
   * Slot for the {@code commissionable} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#getCommissionable
   * @see com.quavivex.comm.BDeviceContainer#setCommissionable
   */
  public static final Property commissionable = newProperty(Flags.READONLY, false, null);

  /**
   * Get the {@code commissionable} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#commissionable
   */
  public boolean getCommissionable() { return getBoolean(commissionable); }

  /**
   * Set the {@code commissionable} property.
   *
   * @see com.quavivex.comm.BDeviceContainer#commissionable
   */
  public void setCommissionable(boolean v) { setBoolean(commissionable, v, null); }

  //endregion Property "commissionable"

  //region Action "runCommand"

  /**
   * Slot for the {@code runCommand} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#runCommand(BString parameter)
   */
  public static final Action runCommand = newAction(Flags.HIDDEN, BString.make(""), null);

  /**
   * Invoke the {@code runCommand} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#runCommand
   */
  public BOrd runCommand(BString parameter) { return (BOrd)invoke(runCommand, parameter, null); }

  //endregion Action "runCommand"

  //region Action "cancelCommand"

  /**
   * Slot for the {@code cancelCommand} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#cancelCommand(BComponent parameter)
   */
  public static final Action cancelCommand = newAction(Flags.HIDDEN, new BComponent(), null);

  /**
   * Invoke the {@code cancelCommand} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#cancelCommand
   */
  public BOrd cancelCommand(BComponent parameter) { return (BOrd)invoke(cancelCommand, parameter, null); }

  //endregion Action "cancelCommand"

  //region Action "verifyDevices"

  /**
   * Slot for the {@code verifyDevices} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#verifyDevices()
   */
  public static final Action verifyDevices = newAction(0, null);

  /**
   * Invoke the {@code verifyDevices} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#verifyDevices
   */
  public void verifyDevices() { invoke(verifyDevices, null, null); }

  //endregion Action "verifyDevices"

  //region Action "updateDevicesStatus"

  /**
   * Slot for the {@code updateDevicesStatus} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#updateDevicesStatus()
   */
  public static final Action updateDevicesStatus = newAction(0, null);

  /**
   * Invoke the {@code updateDevicesStatus} action.
   *
   * @see com.quavivex.comm.BDeviceContainer#updateDevicesStatus
   */
  public void updateDevicesStatus() { invoke(updateDevicesStatus, null, null); }

  //endregion Action "updateDevicesStatus"

    //region Action "poll"

    /**
     * Slot for the {@code poll} action
     */
    public static final Action poll = newAction(0, null);

    /**
     * Invoke the {@code poll} action
     */
    public BOrd poll() { return (BOrd) invoke(poll, null, null); }

    //endregion Action "poll"

    //region Action "discover"

    /**
     * Slot for the {@code discover} action
     */
    public static final Action discover = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code discover} action
     */
    public BOrd discover() { return (BOrd) invoke(discover, null, null); }

    //endregion Action "discover"

    //region Action "writeConfigSetPoints"

    /**
     * Slot for the {@code writeConfigSetPoints} action
     */
    public static final Action writeConfigSetPoints = newAction(Flags.HIDDEN, BOrdList.DEFAULT, null);

    /**
     * Invoke the {@code writeConfigSetPoints} action
     */
    public BOrd writeConfigSetPoints(BOrdList parameter) { return (BOrd) invoke(writeConfigSetPoints, parameter, null); }

    //endregion Action "writeConfigSetPoints"

    //region Action "report"

    /**
     * Slot for the {@code report} action
     */
    public static final Action report = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code report} action
     */
    public void report() { invoke(report, null, null); }

    //endregion Action "report"

    //region Action "executeDrop"

    /**
     * Slot for the {@code executeDrop} action
     */
    public static final Action executeDrop = newAction(Flags.HIDDEN, new BComponent(), null);

    /**
     * Invoke the {@code executeDrop} action
     */
    public void executeDrop(BComponent parameter) { invoke(executeDrop, parameter, null); }

    //endregion Action "executeDrop"

    //region Action "isReadyForReport"

    /**
     * Slot for the {@code isReadyForReport} action
     */
    public static final Action isReadyForReport = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code isReadyForReport} action
     */
    public BBoolean isReadyForReport() { return (BBoolean) invoke(isReadyForReport, null, null); }

    //endregion Action "isReadyForReport"

    //region Action "assignDebug"

    /**
     * Slot for the {@code assignDebug} action
     */
    public static final Action assignDebug = newAction(Flags.HIDDEN, BBoolean.FALSE, null);

    /**
     * Invoke the {@code assignDebug} action
     */
    public void assignDebug(BBoolean parameter) { invoke(assignDebug, parameter, null); }

    //endregion Action "assignDebug"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDeviceContainer.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

/////////////////////////////////////////////////////////////////
// Constructor
/////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public BDeviceContainer()
  {
  }

/////////////////////////////////////////////////////////////////
// BComponent
/////////////////////////////////////////////////////////////////
    /**
     * Inside a station, a BDeviceContainer is placed under a BProcessingWizard or another BDeviceContainer.
     */
    @Override
    public boolean isParentLegal(BComponent parent)
    {
        // Outside a running station any parent is allowed. Inside one, containers may nest under
        // other containers.
        if( Sys.getStation() == null || parent instanceof BProcessingWizard  || parent instanceof BDeviceContainer)
        {
            return true;
        }
        return false;
    }

/////////////////////////////////////////////////////////////////
// Actions
/////////////////////////////////////////////////////////////////

    /**
     * Command Execution from the DeviceImage Command
     * @throws Exception
     */
  public BOrd doRunCommand(BString name) throws Exception
  {
    // The command name is passed through unchanged, and the wizard resolves it.
    return getWizard().doRunCommand(name);
  }

  public BOrd doCancelCommand(BComponent arg) throws Exception
  {
    return  getWizard().doCancelCommand(arg);
  }

  public void doVerifyDevices()
  {
    getWizard().doVerifyDevices();
  }

    /**
     * Delegates polling to the wizard.
     */
    public BOrd doPoll()      {
       return getWizard().doPoll();
    }

    public BOrd doDiscover() {
        BDiscoverJob job = new BDiscoverJob();
        // The job is submitted with a null context. The returned ord points at the job so callers
        // can track it.
        return job.submit(null);
    }

    public BOrd doWriteConfigSetPoints(BOrdList ordList) {
        // The ord list is handed to the job as given.
        BWriteConfigSetpointsJob job = new BWriteConfigSetpointsJob(getWizard(), ordList);
        return job.submit(null);
    }

    /**
     * Creates BDeviceImages in this container for the dropped BImageEntry structure.
     * @param drop
     */
    public void doExecuteDrop(BComponent drop)
    {
        // call private recursive method
        createDropped(drop);
    }

    public void doAssignDebug(BBoolean debug)
    {
        // Only device images that are direct children get the flag. Images inside nested
        // containers are left unchanged.
        for (BDeviceImage deviceImage : getDeviceImages())
        {
            deviceImage.setDebug(debug.getBoolean());
        }
    }

    /**
     * Ready for a report once the station is at steady state, the wizard is not running
     * and its last run ended after the last report.
     */
    public BBoolean doIsReadyForReport()
    {
        // While the station is still starting, the answer is always false, whatever state the
        // wizard is in.
        if( !Sys.atSteadyState())
        {
            return BBoolean.FALSE;
        }
        // isAfter is strict, so a run that ended at exactly the last report time does not count as
        // ready. getWizard is called three times and assumes the parent is a wizard each time.
        return BBoolean.make( !getWizard().getRunning() && getWizard().getLastEndTime().isAfter( getWizard().getLastReportTime() ) );
    }

    /**
     * Generates the wizard report.
     */
    public void doReport()
    {
        // The report is generated in the calling thread with no readiness check. Callers can check
        // isReadyForReport first.
        getWizard().getReport().generateReport();
    }

    /**
     * Calls updateDeviceStatus on the BDeviceImages of each BDeviceContainer of the wizard.
     */
    public void doUpdateDevicesStatus()
    {
        BDeviceContainer[] containers = getWizard().getChildren(BDeviceContainer.class);
        for (BDeviceContainer container : containers)
        {
            for (BDeviceImage deviceImage : container.getDeviceImages())
            {
                deviceImage.updateDeviceStatus();
            }
        }
    }

/////////////////////////////////////////////////////////////////
// Convenience Methods
/////////////////////////////////////////////////////////////////

    /**
     * Create folder structure from the path name under a BDeviceContainer.
     * @param path
     * @return      The created BComponent located at the end of the input path
     */
    public BComponent createContainerFromPath(String path)
    {
        // The created folders are placed under this container.
        return Util.createFolderImageFromPath(this, path);
    }

    public BDeviceImage[] getDeviceImages()
    {
        // Only direct children are returned. Images in nested containers are not included.
        return getChildren(BDeviceImage.class);
    }

    /**
     * Returns the current BProcessingWizard
     */
    public BProcessingWizard getWizard()
    {
        // A container nested in other containers takes the wizard above them.
        BComponent parent = getParent();
        while (parent instanceof BDeviceContainer)
            parent = parent.getParent();
        return (BProcessingWizard) parent;
    }

    /**
     * Create a BDeviceContainer with property "commissionable" set to true
     * and the cmd and delay slots of its template no longer hidden.
     */
    public static BDeviceContainer makeCommissionable()
    {
        // The container is built detached, and the caller adds it to a parent.
        BDeviceContainer deviceContainer = new BDeviceContainer();
        deviceContainer.setCommissionable( true );
        BDeviceTemplate deviceTemplate = deviceContainer.getDeviceTemplate();
        // Clearing the hidden flag shows cmd. All other flags on the slot keep their values.
        deviceTemplate.setFlags(BDeviceTemplate.cmd, deviceTemplate.getFlags(BDeviceTemplate.cmd) & ~Flags.HIDDEN);
        // The same change is applied to the delay slot.
        deviceTemplate.setFlags(BDeviceTemplate.delay, deviceTemplate.getFlags(BDeviceTemplate.delay) & ~Flags.HIDDEN);
        return deviceContainer;
    }

/////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////

    /**
     * Create BDeviceImages to match the BImageEntries structure.
     * @param parentSource
     */
    private void createDropped(BComponent parentSource)
    {
        // Folder entries are walked recursively but no folder component is made for them. Every
        // device image ends up directly under this container.
        for (BImageEntry imageEntry : parentSource.getChildren(BImageEntry.class))
        {
            if(imageEntry.getIsFolder())
            {
                createDropped(imageEntry);
            }
            else
            {
                String parentPath = imageEntry.getCompParentPath();
                // An empty parent path adds no separator. For example, parent path "a/b" with
                // component name "x" gives "a/b/" before escaping, and the slot name becomes the
                // escaped "a/b/" followed by "x".
                String relParentPath = parentPath.length() == 0 ? "" : parentPath + "/";
                // The parent path is escaped so its slashes become part of one slot name rather
                // than a path. The component name is appended as it is.
                String name = SlotPath.escape(relParentPath) + imageEntry.getCompName();
                BDeviceImage deviceImage = new BDeviceImage();
                deviceImage.setCompParentPath(imageEntry.getCompParentPath());
                deviceImage.setCompOrd(imageEntry.getCompOrd());
                // add throws if a slot with this name already exists. Two entries with the same
                // parent path and name therefore stop the rest of the drop.
                add(name, deviceImage);
            }
        }
    }

    /**
     * Reconstruct the path as a relative path from the BACnet network slot path.
     * @param rawPath
     */
    private String processParentPath(String rawPath)
    {
        // This drops the BACnet network's slot path prefix and everything from the last "/". For
        // example, if the network path is "slot:/Drivers/BacnetNetwork" and the raw path is
        // "slot:/Drivers/BacnetNetwork/Dev/Points/p", the result is "/Dev/Points". A raw path
        // whose last "/" comes before the end of the prefix makes substring throw.
        String relPath = rawPath.substring(BBacnetNetwork.bacnet().getSlotPath().toString().length() , rawPath.lastIndexOf("/") );
        if( relPath.startsWith("/"))
        {
            // Only one leading slash is removed, so "/Dev/Points" becomes "Dev/Points".
            relPath = relPath.substring(1);
        }
        return relPath;
    }
}
