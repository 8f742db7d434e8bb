package com.quavivex.comm.jobs;

import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BProcessingWizard;

import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCancelJob
 */
@NiagaraType
public class BCancelJob extends BWriteJob {

  public BCancelJob() {
    super();
  }

  public BCancelJob(BProcessingWizard wizard, BCommand command, List<String> deviceNames) {
    super(wizard, command, deviceNames);
  }

  /**
   * Stop supervision if no device is running anymore.
   */
  @Override
  protected void postProcess() {
    // Supervision stays active while any device in the wizard still runs, not only the devices
    // this job cancelled.
    boolean oneRunning = false;

    // Check whether any device of the wizard is still running.
    for (BDeviceImage deviceImage : wizard.getDevices().getDeviceImages()) {
      if (deviceImage.isDeviceRunning()) {
        oneRunning = true;
        break;
      }
    }

    if (!oneRunning)
      wizard.cancelCommissioningSupervision();
  }

  /**
   * Refresh all devices the cancel has been sent to.
   */
  @Override
  protected void postProcessOnSuccess() {
    // Do a last refresh of UI when all devices are off
    for (BDeviceImage deviceImage : getDeviceImageList()) {
      // The refresh runs synchronously on the job thread, not through the worker.
      Runnable r = deviceImage.getUpdateRunnable(this, getDeviceImageList().size());
      r.run();
    }
  }

  @Override
  protected boolean isNotifyResults() {
    return true;
  }

  @Override
  protected String commandSentToDevicesKey() {
    // This repeats the running check from postProcess. Because it is evaluated after postProcess,
    // the message reports the state once the cancels have been applied.
    boolean oneRunning = false;

    // Check whether any device of the wizard is still running.
    for (BDeviceImage deviceImage : wizard.getDevices().getDeviceImages()) {
      if (deviceImage.isDeviceRunning()) {
        oneRunning = true;
        break;
      }
    }

    return (oneRunning) ? "job.cancelSent" : "job.cancelAll";
  }
  
  @Override
  protected String commandNotSentToDevicesKey() {
    return "job.cancelNotSent";
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCancelJob.class);
}
