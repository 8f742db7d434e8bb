/*
 * Runs commissioning commands for device images under a BACnet network or device folder, and
 * exposes them as component actions. Run, write and cancel commands are found by name on the
 * device template of the devices container. Each is wrapped in a job and submitted to the job
 * service. A job is submitted only when the license check passes and, for blocking jobs, when no
 * other non-poll job of this wizard is alive. startCommissioningSupervision, called with one of
 * the mode constants, schedules Clock timers for the sequence steps and polls; these tickets live
 * in timerList under the syncTimer lock until end, cancel, add-devices or a new start drops them.
 * The running flag lets atSteadyState resume the timeline, and the time properties record its
 * progress for the UI.
 */
package com.quavivex.comm;

import com.bcs.v3.ax.server.services.BBcpService;
import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumDeviceState;
import com.quavivex.comm.jobs.BAbstractProcessingJob;
import com.quavivex.comm.jobs.BCancelJob;
import com.quavivex.comm.jobs.BPollJob;
import com.quavivex.comm.jobs.BRunJob;
import com.quavivex.comm.jobs.BWriteJob;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.bacnet.BBacnetDeviceFolder;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * A wizard to launch commands.
 *
 */
@NiagaraType
  /*
    Once the Processing Wizard is configured, the run() action is used to run the Processing Wizard. As long as a job of the Processing Wizard is running, another command cannot be started.
  */
@NiagaraProperties({
        // Each property declared here matches a getter, setter and Property constant in the class
        // body; keep the names, types and defaults of the two in step.
        @NiagaraProperty(
          name = "licensed",
          type = "boolean",
          defaultValue = "false",
          flags = 67
        ),
        @NiagaraProperty(
          name = "running",
          type = "boolean",
          defaultValue = "false",
          flags = 65
        ),
        @NiagaraProperty(
          name = "lastStartTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "estimatedEndTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "lastPollTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "lastEndTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "lastCancelTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "lastReportTime",
          type = "BAbsTime",
          defaultValue = "BAbsTime.DEFAULT",
          facets = {
            @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.TRUE"),
            @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "BBoolean.FALSE")
          },
          flags = 65
        ),
        @NiagaraProperty(
          name = "devices",
          type = "BDeviceContainer",
          defaultValue = "BDeviceContainer.makeCommissionable()"
        ),
        @NiagaraProperty(
          name = "settings",
          type = "BSettings",
          defaultValue = "new BSettings()"
        ),
        @NiagaraProperty(
          name = "report",
          type = "BReport",
          defaultValue = "new BReport()"
        ),
        @NiagaraProperty(
          name = "worker",
          type = "BWorker",
          defaultValue = "new BWorker()"
        )
})
@NiagaraActions({
        // runCommand, cancelCommand and startSequence are hidden because they take arguments built
        // in code: a command name, a component of device image names, and a sequence delay in
        // seconds.
        @NiagaraAction(
          name = "run",
          returnType = "BOrd"
        ),
        @NiagaraAction(
          name = "runCommand",
          parameterType = "BString",
          defaultValue = "BString.make(\"\")",
          returnType = "BOrd",
          flags = Flags.HIDDEN
        ),
        @NiagaraAction(
          name = "cancelCommand",
          parameterType = "BComponent",
          defaultValue = "new BComponent()",
          returnType = "BOrd",
          flags = Flags.HIDDEN
        ),
        @NiagaraAction(
          name = "verifyDevices"
        ),
        @NiagaraAction(
          name = "updateDevicesStatus"
        ),
        @NiagaraAction(
          name = "generateReport"
        ),
        @NiagaraAction(
          name = "checkLicense"
        ),
        @NiagaraAction(
          name = "poll",
          returnType = "BOrd"
        ),
        @NiagaraAction(
          name = "startSequence",
          parameterType = "BInteger",
          defaultValue = "BInteger.make(0)",
          flags = Flags.HIDDEN
        )
})
public final class BProcessingWizard
        extends BComponent
{

  /*
  This slot is set to "true" if a valid license is found on the station. 
  */
  public boolean getLicensed() { return getBoolean(licensed); }
  // Set only from isLicensed, so the slot always shows the result of the most recent license
  // check.
  public void setLicensed(boolean v) { setBoolean(licensed, v, null); }
  //@fmtSkip
  public static final Property licensed = newProperty(67, false, null);

  // Set true by MODE_START and false by end or cancel; atSteadyState reads it to decide whether to
  // resume supervision.
  public boolean getRunning() { return getBoolean(running); }
  public void setRunning(boolean v) { setBoolean(running, v, null); }
  //@fmtSkip
  public static final Property running = newProperty(65, false, null);

  public BAbsTime getLastStartTime() { return (BAbsTime)get(lastStartTime); }
  public void setLastStartTime(BAbsTime v) { set(lastStartTime, v, null); }
  //@fmtSkip
  public static final Property lastStartTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  // Computed as now plus the remaining commissioning seconds; in MODE_RESUME it decides whether
  // the timeline has already run out.
  public BAbsTime getEstimatedEndTime() { return (BAbsTime)get(estimatedEndTime); }
  public void setEstimatedEndTime(BAbsTime v) { set(estimatedEndTime, v, null); }
  //@fmtSkip
  public static final Property estimatedEndTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  public BAbsTime getLastPollTime() { return (BAbsTime)get(lastPollTime); }
  public void setLastPollTime(BAbsTime v) { set(lastPollTime, v, null); }
  //@fmtSkip
  public static final Property lastPollTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  public BAbsTime getLastEndTime() { return (BAbsTime)get(lastEndTime); }
  public void setLastEndTime(BAbsTime v) { set(lastEndTime, v, null); }
  //@fmtSkip
  public static final Property lastEndTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  public BAbsTime getLastCancelTime() { return (BAbsTime)get(lastCancelTime); }
  public void setLastCancelTime(BAbsTime v) { set(lastCancelTime, v, null); }
  //@fmtSkip
  public static final Property lastCancelTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  public BAbsTime getLastReportTime() { return (BAbsTime)get(lastReportTime); }
  public void setLastReportTime(BAbsTime v) { set(lastReportTime, v, null); }
  //@fmtSkip
  public static final Property lastReportTime = newProperty(65, BAbsTime.DEFAULT, BFacets.make(BFacets.make("showSeconds", BBoolean.TRUE), BFacets.make("showTimeZone", BBoolean.FALSE)));

  // The container whose device template holds the BCommand and BExternalPoint children, and whose
  // BDeviceImage children are the devices sequenced by the timers.
  public BDeviceContainer getDevices() { return (BDeviceContainer)get(devices); }
  public void setDevices(BDeviceContainer v) { set(devices, v, null); }
  //@fmtSkip
  public static final Property devices = newProperty(0, BDeviceContainer.makeCommissionable(), null);

  // Supplies selectAllForRun for doRun, and the sequence duration and overhead delay that size the
  // commissioning timeline.
  public BSettings getSettings() { return (BSettings)get(settings); }
  public void setSettings(BSettings v) { set(settings, v, null); }
  //@fmtSkip
  public static final Property settings = newProperty(0, new BSettings(), null);

  // Report child that doGenerateReport calls once the license check passes.
  public BReport getReport() { return (BReport)get(report); }
  public void setReport(BReport v) { set(report, v, null); }
  //@fmtSkip
  public static final Property report = newProperty(0, new BReport(), null);

  // Runs the device verification runnable off the action thread, so verifyDevices returns before
  // the counts are ready.
  public BWorker getWorker() { return (BWorker)get(worker); }
  public void setWorker(BWorker v) { set(worker, v, null); }
  //@fmtSkip
  public static final Property worker = newProperty(0, new BWorker(), null);

  /**
   * Run the Default Command.
   * Generally, the command to run is the command defined with the property
   * commandType = "runDefault"
   */
  public BOrd run() { return (BOrd)invoke(run, null, null); }
  //@fmtSkip
  public static final Action run = newAction(0, null);

  /**
   * Run a specific command (commandType = "run", "runDefault" or "write")
   *
   */
  public BOrd runCommand(BString parameter) { return (BOrd)invoke(runCommand, parameter, null); }
  //@fmtSkip
  public static final Action runCommand = newAction(Flags.HIDDEN, BString.make(""), null);

  /**
   * Cancel a command
   *
   */
  public BOrd cancelCommand(BComponent parameter) { return (BOrd)invoke(cancelCommand, parameter, null); }
  //@fmtSkip
  public static final Action cancelCommand = newAction(Flags.HIDDEN, new BComponent(), null);

  /**
   * This action runs asynchronously.
   * It updates the status of every device image and notifies the number of
   * devices, devices in error, unreachable devices and selected devices.
   *
   */
  public void verifyDevices() { invoke(verifyDevices, null, null); }
  //@fmtSkip
  public static final Action verifyDevices = newAction(0, null);

  // Refreshes status of every image synchronously; unlike verifyDevices it produces no counts or
  // notification.
  public void updateDevicesStatus() { invoke(updateDevicesStatus, null, null); }
  //@fmtSkip
  public static final Action updateDevicesStatus = newAction(0, null);

  // Generation is gated by the license check before delegating to the report child.
  public void generateReport() { invoke(generateReport, null, null); }
  //@fmtSkip
  public static final Action generateReport = newAction(0, null);

  // Only refreshes the licensed slot; the boolean result is discarded.
  public void checkLicense() { invoke(checkLicense, null, null); }
  //@fmtSkip
  public static final Action checkLicense = newAction(0, null);

  // Also fired by the Clock tickets scheduled in startCommissioningSupervision, including the
  // final one at the estimated end time.
  public BOrd poll() { return (BOrd)invoke(poll, null, null); }
  //@fmtSkip
  public static final Action poll = newAction(0, null);

  // The integer argument is a sequence delay in seconds from the start time, matched against each
  // device image's own delay.
  public void startSequence(BInteger parameter) { invoke(startSequence, parameter, null); }
  //@fmtSkip
  public static final Action startSequence = newAction(Flags.HIDDEN, BInteger.make(0), null);

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // Registered type used by the Niagara type system for this component.
  public static final Type TYPE = Sys.loadType(BProcessingWizard.class);

  //endregion Type

  //region Lifecycle Methods
  @Override
  public void started() throws Exception {
    // At station boot the license is checked in atSteadyState instead, so this check only covers a
    // wizard started after the station is already at steady state.
    super.started();
    if (Sys.atSteadyState())
    {
      doCheckLicense();
    }
  }

  // Runs once the station reaches steady state, when the license service can be queried and timers
  // can be rebuilt.
  @Override
  public void atSteadyState() throws Exception {
    super.atSteadyState();
    // The license is checked before resuming, so the licensed slot is current when the resumed
    // polls start jobs.
    doCheckLicense();
    // A wizard that is still marked running gets its timers rebuilt from lastStartTime, since
    // tickets held in timerList are not kept as properties.
    if (getRunning())
      startCommissioningSupervision(BProcessingWizard.MODE_RESUME);
  }
  //endregion Lifecycle Methods

  /**
   * Navigation rules : only authorize this type of component under a BACnet network
   * or a BACnet device folder (any parent when no station is running)
   */
  public boolean isParentLegal(BComponent c)
  {
    // With no running station any parent is accepted, so the component can still be placed while
    // no station is running.
    return (Sys.getStation() == null || c instanceof BBacnetNetwork || c instanceof BBacnetDeviceFolder);
  }

  public BOrd doRun()
          throws Exception
  {
    // Only the first runDefault command found is run, because the loop returns on it; with none,
    // BOrd.NULL is returned and no job starts.
    for( BCommand command : getDevices().getDeviceTemplate().getChildren(BCommand.class))
    {
      if( command.getCommandType().equals(BEnumCommandType.runDefault))
      {
        // Before running, every image of each child container whose template is a BDeviceTemplate
        // is marked selected, so the job works on all devices and not just the user's choice.
        if( getSettings().getSelectAllForRun())
        {
          BDeviceContainer[] containers = getChildren(BDeviceContainer.class);
          for( BDeviceContainer dc : containers)
          {
            if( dc.getDeviceTemplate() instanceof BDeviceTemplate)
            {
              BDeviceImage[] images = dc.getDeviceImages();
              for( BDeviceImage image : images)
              {
                image.setDeviceState(BEnumDeviceState.selected);
              }
            }
          }
        }
        // The command is passed by name and looked up again in executeCommand, so run and
        // runCommand share the same checks.
        return doRunCommand(BString.make(command.getName()));
      }
    }
    return BOrd.NULL;
  }

  public BOrd doRunCommand(BString commandName)
          throws Exception
  {
    // Kept as the action body; all work, including the type check, is in executeCommand.
    return executeCommand(commandName);
  }

  /*
   * Return an ORD if the JOB is running
   * or
   * Return NULL
   */
  private BOrd executeCommand(BString commandName)
          throws Exception
  {
    // The name must match a child slot of the device template, and that slot must be a BCommand,
    // or the cast fails.
    BCommand command = (BCommand) getDevices().getDeviceTemplate().get(commandName.getString());
    // Validation runs before the type dispatch, so any exception from check stops the action
    // before a job is built.
    command.check();
    // Cancel commands need a list of device images and go through cancelCommand instead, so here
    // they are rejected with an exception.
    if( command.getCommandType().equals(BEnumCommandType.cancel))
      throw new Exception("Wrong Command type for Run:" + command.getName());
    // run and runDefault both map to a BRunJob; write maps to a BWriteJob; any other type falls
    // through to BOrd.NULL.
    if( command.getCommandType().equals(BEnumCommandType.run)
      || command.getCommandType().equals(BEnumCommandType.runDefault))
    {
      // Run and write jobs are blocking, so they are refused while another non-poll job of this
      // wizard is alive.
      return startJob(new BRunJob(this, command), true);
    }
    else if( command.getCommandType().equals(BEnumCommandType.write))
    {
      return startJob(new BWriteJob(this, command), true);
    }

    return BOrd.NULL;
  }

  // The parameter component carries a BString named commandName plus one BString property per
  // device image name; every other property is read as a device image name.
  public BOrd doCancelCommand(BComponent parameters)
          throws Exception
  {
    // The command name is read from the commandName slot and looked up on the device template, in
    // the same way as for run commands.
    BCommand command = (BCommand) getDevices().getDeviceTemplate().get(((BString) parameters.get("commandName")).getString());
    command.check();
    // Only commands of type cancel are accepted here, which mirrors the rejection in
    // executeCommand.
    if( !command.getCommandType().equals(BEnumCommandType.cancel))
      throw new Exception("Wrong Command type for Cancel:" + command.getName());

    List<String> deviceImageList = new ArrayList<>();
    // Property order is kept, so the names reach BCancelJob in the order the caller added them.
    Iterator<Property> it = parameters.getProperties().iterator();
    while( it.hasNext())
    {
      Property prop = it.next();
      if( prop.getName().equals("commandName"))
      {
        continue;
      }

      // A non-BString property other than commandName makes this cast throw, and the whole action
      // fails.
      deviceImageList.add(((BString) parameters.get(prop)).getString());
    }

    // A cancel that names no device image is refused before any job is built.
    if( deviceImageList.size() == 0)
      throw new Exception("No deviceImages for Cancel command");

    return startJob(new BCancelJob(this, command, deviceImageList), true);
  }

  public BOrd doPoll()
  {
    // Non-blocking: a poll can start while a run, write or cancel job is alive, but it still needs
    // a valid license.
    return startJob(new BPollJob(this), false);
  }


  public void doVerifyDevices()
  {
    // The runnable is built fresh for each call, so its counters always start at zero.
    getWorker().postAsync(getVerifyRunnable());
  }

  public void doGenerateReport()
  {
    // The license is queried live on each call instead of trusting the licensed slot.
    if( !isLicensed())
    {
      notifyNotLicensed();
    }
    else
    {
      getReport().generateReport();
    }
  }

  // Walks every BDeviceContainer child of the wizard, which includes the devices property.
  public void doUpdateDevicesStatus()
  {
    BDeviceContainer[] containers = getChildren(BDeviceContainer.class);
    for( BDeviceContainer dc : containers)
    {
      BDeviceImage[] images = dc.getDeviceImages();
      for( BDeviceImage image : images)
      {
        image.updateDeviceStatus();
      }
    }
  }

  public void doCheckLicense()
  {
    // Called for its side effect of updating the licensed slot.
    isLicensed();
  }

  // Called by the timers scheduled in startCommissioningSupervision with the step's delay, measured
  // in seconds from the start time.
  public void doStartSequence(BInteger absoluteDelaySec)
  {
    log.fine("Sequence started for " + absoluteDelaySec.getInt() + " sec");
    // Unlike the verification runnable, only images directly under the devices container are
    // sequenced.
    BDeviceImage[] deviceImages = getDevices().getChildren(BDeviceImage.class);
    for( BDeviceImage deviceImage : deviceImages)
    {
      // Images that are neither selected nor running are skipped at every step, so they get
      // neither updates nor resets.
      if( deviceImage.isDeviceSelected() || deviceImage.isDeviceRunning())
      {
        int deviceAbsoluteDelaySec = deviceImage.getSequenceDelay();
        // A device's points are pushed only at the step whose delay equals its own; for example,
        // an image with delay 30 is updated only by the timer that carries 30.
        if( deviceAbsoluteDelaySec == absoluteDelaySec.getInt())
        {
          log.fine("Selected device image:" + deviceImage.getName() + ", delay:" + deviceAbsoluteDelaySec);

          // Every external point on the template is applied to this image with false, the
          // non-reset flag.
          BExternalPoint[] extPoints = getDevices().getDeviceTemplate().getChildren(BExternalPoint.class);
          for( BExternalPoint point : extPoints)
          {
            point.update(deviceImage, false);
          }
        }
        else if( absoluteDelaySec.getInt() == 0)
        {
          // reset values
          BExternalPoint[] extPoints = getDevices().getDeviceTemplate().getChildren(BExternalPoint.class);
          for( BExternalPoint point : extPoints)
          {
            point.update(deviceImage, true);
          }
        }
      }
    }
  }

  // Commissioning supervision
  public void addDevices()
  {
    // drop the timers of the supervision in progress
    clearTimers();
  }

  // Schedules the commissioning timeline: a final poll at the estimated end and a startSequence
  // plus poll at each distinct sequence delay of the selected and running devices.
  public void startCommissioningSupervision(int mode)
  {
    // A single now is used for the elapsed time, the end time and all timer offsets, so they agree
    // with each other.
    BAbsTime now = BAbsTime.now();

    if( mode == MODE_START)
    {
      log.fine("Start commissioning");
      // A new start drops the tickets of any earlier timeline before the start time is moved.
      clearTimers();
      setRunning(true);
      // The previous end and cancel times are cleared so the UI shows only the new run's start.
      setLastCancelTime(BAbsTime.NULL);
      setLastEndTime(BAbsTime.NULL);
      setLastStartTime(now);
      // The step with delay 0 runs at once instead of through a timer; this is why only delays
      // above 0 are scheduled below.
      doStartSequence(BInteger.make(0));
    }
    else if( mode == MODE_RESUME)
    {
      // Once now is at or past the stored estimated end, no steps are rebuilt; a single poll is
      // scheduled 5 seconds out and the method returns.
      if( now.compareTo(getEstimatedEndTime()) >= 0)
      {
        log.fine("Resume and terminate previous commissioning");
        // schedule a poll to terminate it
        synchronized( syncTimer)
        {
          timerList.add(Clock.schedule(this, BRelTime.makeSeconds(5), poll, null));
        }
        return;
      }
      else
      {
        // Resume does not clear timerList, and it falls through with lastStartTime unchanged so
        // later steps are placed against the first start.
        log.fine("Resume commissioning");
        // continue along the way to reactivate all timers for future steps
      }
    }
    else if( mode == MODE_ADD_DEVICES)
    {
      // Timers are dropped and rebuilt from the selected and running devices; the original start
      // time is kept so the end time stays anchored to it.
      log.fine("Adding devices to current commissioning");
      // Tickets are dropped and rebuilt; lastStartTime is kept, so devices added now get steps at
      // the same offsets from the first start.
      clearTimers();

      // continue along the way
    }
    else
    {
      // Any mode other than the three constants does nothing: no timers and no state change.
      return; // unknown mode
    }

    // go along the different delays and schedule seq changes
    int maxSequenceDelaySec = 0;
    // The set stops duplicate timers when several devices share a delay; for example, delays 10,
    // 30, 30 give only two steps.
    Set<Integer> sequenceDelaySet = new HashSet<>();
    BDeviceImage[] deviceImages = getDevices().getChildren(BDeviceImage.class);
    for( BDeviceImage deviceImage : deviceImages)
    {
      // Running devices keep their steps, as in doStartSequence.
      if( deviceImage.isDeviceSelected() || deviceImage.isDeviceRunning())
      {
        int delaySec = deviceImage.getSequenceDelay();
        // Delays of 0 or below are left out because the step with delay 0 runs only at MODE_START.
        if( delaySec > 0)
        {
          sequenceDelaySet.add(delaySec);
          maxSequenceDelaySec = Math.max(maxSequenceDelaySec, delaySec);
        }
      }
    }

    int reportDelaySec = getSettings().getOverheadDelay().getSeconds();
    // Seconds elapsed from lastStartTime to now; in MODE_START this is 0 because the start time
    // was just set to now.
    int secondsSinceStart = getLastStartTime().delta(now).getSeconds();
    log.fine("Time since start: " + secondsSinceStart);

    // time reference
    int secondsCommissioning = getSettings().getSequenceDuration().getSeconds() + maxSequenceDelaySec + reportDelaySec + 10;
    log.fine("Commissioning time: " + secondsCommissioning);

    // remaining seconds to end
    int secondsUntilEnd = secondsCommissioning - secondsSinceStart;
    log.fine("Seconds until end: " + secondsUntilEnd);

    // estimated end time
    setEstimatedEndTime(now.add(BRelTime.makeSeconds(secondsUntilEnd)));

    // Additions share the syncTimer lock with clearTimers, so a clear cannot run while this list
    // is being filled.
    synchronized( syncTimer)
    {
      // The final poll is always scheduled in this path, even when only the step with delay 0
      // exists.
      timerList.add(Clock.schedule(this, BRelTime.makeSeconds(secondsUntilEnd), poll, null));

      for( int sequenceDelay : sequenceDelaySet)
      {
        // Steps already past are skipped; with delays {10, 30}, a resume at 20 seconds schedules
        // only delay 30, at 10 seconds from now.
        int delaySinceNow = sequenceDelay - secondsSinceStart;
        if( delaySinceNow > 0)
        {
          // The absolute delay, not the relative one, is passed, because doStartSequence matches
          // it against each device's own delay.
          timerList.add(Clock.schedule(this, BRelTime.makeSeconds(delaySinceNow), startSequence, BInteger.make(sequenceDelay)));
          // A poll fires with each step so results are collected as soon as that step is applied.
          timerList.add(Clock.schedule(this, BRelTime.makeSeconds(delaySinceNow), poll, null));

        }
      }
    }
  }

  // Only images in the running state go back to idle; selected or other states are kept.
  public void endCommissioningSupervision()
  {
    for( BDeviceImage image : getDevices().getDeviceImages())
    {
      if( image.isDeviceRunning())
        image.setDeviceState(BEnumDeviceState.idle);
    }

    setRunning(false);
    // The end time is recorded before the tickets are cleared; clearTimers cancels every ticket
    // still held in the list.
    setLastEndTime(BAbsTime.now());
    clearTimers();
  }

  // Unlike the end path, device states are not touched here; only the flag, the cancel time and
  // the timers change.
  public void cancelCommissioningSupervision()
  {
    setRunning(false);
    setLastCancelTime(BAbsTime.now());
    clearTimers();
  }

  private void clearTimers()
  {
    // Cancelling and clearing under the lock keeps the list consistent with a
    // startCommissioningSupervision running at the same time.
    synchronized( syncTimer)
    {
      for( Clock.Ticket t : timerList)
      {
        t.cancel();
      }
      timerList.clear();
    }
  }

  // Counts devices while refreshing their status, then posts one notification with the totals.
  private Runnable getVerifyRunnable()
  {
    return new Runnable()
    {
      // simple stats
      private int nbUnreach;
      // Counters belong to this runnable instance, so concurrent verifications do not share
      // totals.
      private int nbError;
      private int nbSelected;
      private int nbDevices;

      @Override
      public void run()
      {
        BDeviceContainer[] containers = getChildren(BDeviceContainer.class);
        for( BDeviceContainer dc : containers)
        {
          BDeviceImage[] images = dc.getDeviceImages();
          for( BDeviceImage image : images)
          {
            nbDevices++;
            // Status is refreshed before the reads below, so the counts reflect the new reachable,
            // error and selected state.
            image.updateDeviceStatus();

            if( !image.getReachable())
              nbUnreach++;
            if( image.getError())
              nbError++;
            if( image.isDeviceSelected())
              nbSelected++;
          }
        }

        // notify results
        StringBuffer strBuf = new StringBuffer();
        // Each line is a lexicon text with the count as its parameter, so wording and language
        // come from the dcCommissioning lexicon.
        strBuf.append(lex.getText("notify.NbTotalDevices", new Object[] {nbDevices})).append("\n");
        strBuf.append(lex.getText("notify.NbErrorDevices", new Object[] {nbError})).append("\n");
        strBuf.append(lex.getText("notify.NbUnreachDevices", new Object[] {nbUnreach})).append("\n");
        strBuf.append(lex.getText("notify.NbSelectedDevices", new Object[] {nbSelected})).append("\n");
        Util.notify("notify.titleVerifyDevices", strBuf.toString());
      }
    };
  }

  // Returns the job's ORD when submitted; returns null when unlicensed or busy, after a user
  // notification.
  private BOrd startJob(BJob job, boolean blocking)
  {
    if( !isLicensed())
    {
      notifyNotLicensed();
      return null;
    }

    if( blocking)
    {
      // The job service is scanned for processing jobs, and only those alive and owned by this
      // wizard count as busy.
      BJobService jobs = (BJobService) Sys.getService(BJobService.TYPE);
      BAbstractProcessingJob[] runningjobs = jobs.getChildren(BAbstractProcessingJob.class);
      for( BAbstractProcessingJob jj : runningjobs)
      {
        if( jj.isAlive() && jj.getWizard() == this)
        {
          // Poll jobs never block, so scheduled polls cannot lock out a user's run, write or
          // cancel.
          if( jj instanceof BPollJob)
          {
            continue; // skip
          }

          // another job of this wizard is still running
          notifyBusy();
          return null;
        }
      }
    }

    // Submitted with a null context; the returned ORD lets the caller follow the job.
    return job.submit(null);
  }

  private void notifyNotLicensed()
  {
    // The first argument is a lexicon key for the title and the second is resolved text for the
    // body.
    Util.notify("notify.wizardNotLicensed", lex.getText("notify.verifyWizardLicense"));
  }

  private void notifyBusy()
  {
    Util.notify("notify.wizardBusy", lex.getText("notify.waitJobsCompleted"));
  }

  private boolean isLicensed()
  {
    boolean ret = false;
    try
    {
      // Any exception from the license service leaves the result false, so a missing or failing
      // service counts as unlicensed.
      ret = BBcpService.getInstance().getLicensed();
    }
    catch( Exception e)
    {
    }
    // update UI
    setLicensed(ret);

    return ret;
  }

  // Holds every scheduled Clock ticket of the current timeline, so end, cancel and rebuilds can
  // cancel them all.
  private List<Clock.Ticket> timerList = new ArrayList<>();
  // Lock for timerList; every read or change of the list is done inside it.
  private final Object syncTimer = new Object();

  // Argument values for startCommissioningSupervision; other values make it return at once.
  public static final int MODE_START = 0;
  public static final int MODE_RESUME = 1;
  public static final int MODE_ADD_DEVICES = 2;

  // Same logger and lexicon names as BReport, so both classes log to and read text from one place.
  public final static Logger log = Logger.getLogger("dcCommissioning");
  public static final Lexicon lex = Lexicon.make("dcCommissioning");
}
