package com.quavivex.comm.jobs;

import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BProcessingWizard;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRunJob runs a command on the selected devices.
 */
@NiagaraType
public class BRunJob extends BAbstractProcessingJob {

  public BRunJob() {
    super();
  }

  public BRunJob(BProcessingWizard wizard, BCommand command) {
    super(wizard);
    this.command = command;
  }

  /**
   * Launch threads.
   *
   * @return number of device transactions initiated.
   * @throws Exception
   */
  @Override
  protected int launchThreads() throws Exception {
    log().message(lex.getText("job.commandName", new Object[] {this.command.getName()}));

    int delaySeconds = 0;
    boolean addingDevices = false;
    int nbActiveDevices = 0;

    deviceImageList = new ArrayList<BDeviceImage>();

    // count number of devices in this state for percentage counting.
    for (BDeviceContainer container : wizard.getChildren(BDeviceContainer.class)) {
      // Containers without a BDeviceTemplate are skipped, so their devices are neither counted nor
      // run.
      if (container.getDeviceTemplate() instanceof BDeviceTemplate) { // otherwise no command definition, nothing to do

        for (BDeviceImage deviceImage : container.getDeviceImages()) {
          if (deviceImage.isDeviceSelected()) {
            nbActiveDevices++;
            deviceImageList.add(deviceImage);
          } else if (deviceImage.isDeviceRunning()) {
            // in the middle of adding some more devices to run group during runtime
            delaySeconds = Math.max(delaySeconds, deviceImage.getSequenceDelay());
            addingDevices = true;
            nbActiveDevices++;
          }
        }
      }
    }

    // Devices selected for run
    int nbDevices = deviceImageList.size();

    if (nbDevices == 0) {
      log().message(lex.getText("job.noDevicesSelected"));
      return 0;
    }

    // calculate delay between each sequence.
    int nbDevicesPerSequence = (int) ((wizard.getSettings().getMaxActiveCount() / 100.0) * nbActiveDevices);
    // Sanity...
    nbDevicesPerSequence = Math.max(nbDevicesPerSequence, 1);

    int nbInitiated = 0;

    if (addingDevices) {
      // When adding devices during runtime, get the sequence configured delay
      delaySeconds += wizard.getSettings().getSequenceDuration().getSeconds();
    }

    for (BDeviceImage deviceImage : deviceImageList) {
      // store value for display before posting to the worker thread.
      deviceImage.set("delay", BDouble.make(delaySeconds));
      deviceImage.setSequenceDelay(delaySeconds);

      Runnable r = deviceImage.getStartCommissionRunnable(this, this.command, delaySeconds, nbDevices);
      wizard.getWorker().postAsync(r);
      nbInitiated++;

      // Spread devices on sequences of activation according to end user settings.
      if ((nbInitiated % nbDevicesPerSequence) == 0) {
        delaySeconds += wizard.getSettings().getSequenceDuration().getSeconds();
      }
    }

    wizard.startCommissioningSupervision((addingDevices) ? BProcessingWizard.MODE_ADD_DEVICES : BProcessingWizard.MODE_START);

    return nbInitiated;
  }

  @Override
  protected boolean isNotifyResults() {
    return true;
  }
  
  @Override
  protected String commandSentToDevicesKey() {
    return "job.runSent";
  }
  
  @Override
  protected String commandNotSentToDevicesKey() {
    return "job.runNotSent";
  }

  @Override
  protected String getNotifyTitle() {
    return "Command " + this.command.getName();
  }
  
  /**
   * Refresh all selected devices so device rows can be updated properly.
   */
  @Override
  protected void postProcessOnSuccess() {
    // Do a last refresh of UI when all devices are on
    for (BDeviceImage deviceImage : this.deviceImageList) {
      Runnable r = deviceImage.getUpdateRunnable(this, this.deviceImageList.size());
      r.run();
    }
  }
  
  private List<BDeviceImage> deviceImageList;
  private BCommand command;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRunJob.class);
}
