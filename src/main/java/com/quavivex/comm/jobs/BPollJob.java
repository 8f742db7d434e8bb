/*
 * Posts one update task per device image of every device container to the wizard worker. The base
 * job then waits until each task has counted itself ok or in error. Afterwards postProcess records
 * the poll time and ends supervision once the estimated end time has passed; results are only
 * logged.
 */
package com.quavivex.comm.jobs;

import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BProcessingWizard;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPollJob
 */
@NiagaraType
public class BPollJob extends BAbstractProcessingJob {

  public BPollJob() {
    super();
  }

  public BPollJob(BProcessingWizard wizard) {
    super(wizard);
  }

  /**
   * Launch threads.
   *
   * @return number of device transactions initiated.
   */
  @Override
  protected int launchThreads() {
    int nbInitiated = 0;

    int nbDevices = 0;

    // Every task receives the full device count, so the count is taken before any task is posted.
    for (BDeviceContainer container : wizard.getChildren(BDeviceContainer.class)) {
      nbDevices += container.getDeviceImages().length;
    }

    log().message("Poll nb devices: " + nbDevices);

    for (BDeviceContainer container : wizard.getChildren(BDeviceContainer.class)) {
      for (BDeviceImage deviceImage : container.getDeviceImages()) {

        nbInitiated++;

        Runnable r = deviceImage.getUpdateRunnable(this, nbDevices);
        wizard.getWorker().postAsync(r);
      }
    }

    // This is 0 when there are no device images, and the base wait then ends at its first check.
    return nbInitiated;
  }

  @Override
  protected void postProcess() {
    // postProcess runs before the base timeout check, so the poll time is set even when the wait
    // timed out.
    BAbsTime now = BAbsTime.now();
    wizard.setLastPollTime(now);

    // Maintain running until estimated is over
    if (wizard.getRunning() && now.isAfter(wizard.getEstimatedEndTime())) {
      wizard.endCommissioningSupervision();

      if (wizard.getSettings().getAutoGenerateReport()) {
        wizard.generateReport();
      }
    }
  }

  @Override
  protected boolean isNotifyResults() {
    return false;
  }
  
  @Override
  protected String commandSentToDevicesKey() {
    return "job.pollOk";
  }
  
  @Override
  protected String commandNotSentToDevicesKey() {
    return "job.pollError";
  }
  
  @Override
  protected String getNotifyTitle() {
    return "Poll devices";
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollJob.class);
}
