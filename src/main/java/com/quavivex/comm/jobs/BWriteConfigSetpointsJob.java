/*
 * Writes configuration set points to a given list of device images. launchThreads resolves each
 * ord against the station, looks up the template of the image's parent container, and posts that
 * image's write-config runnable to the wizard's worker. After processing, the wizard's poll action
 * is invoked. The remaining methods supply the message keys, the title and the error text used
 * when results are reported.
 */
package com.quavivex.comm.jobs;

import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BProcessingWizard;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job to write configuration set points.
 */
@NiagaraType
public class BWriteConfigSetpointsJob extends BAbstractProcessingJob {
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BWriteConfigSetpointsJob.class);

    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it null, and
     * launchThreads reads it without a check.
     */
    private BOrdList deviceImageOrds;

    public BWriteConfigSetpointsJob() {

    }

    public BWriteConfigSetpointsJob(BProcessingWizard pWizard, BOrdList pDeviceImageOrds) {
        super(pWizard);
        this.deviceImageOrds = pDeviceImageOrds;
    }

    @Override
    protected int launchThreads() {
        int nbInitiated = 0;

        int nbDevices = deviceImageOrds.size();
        log().message("Write config to " + nbDevices + " devices: ");

        for (BOrd deviceImageOrd : deviceImageOrds) {
            nbInitiated++;

            // The casts require each ord to resolve to a BDeviceImage whose parent is a
            // BDeviceContainer; otherwise a ClassCastException ends the launch.
            BDeviceImage deviceImage = (BDeviceImage) deviceImageOrd.resolve(Sys.getStation()).get();
            BDeviceTemplate deviceTemplate = ((BDeviceContainer) deviceImage.getParent()).getDeviceTemplate();
            // Each runnable gets the total ord count, so with three ords every one receives 3.
            wizard.getWorker().postAsync(deviceImage.getWriteConfigSetPointsRunnable(this, deviceTemplate, nbDevices));
        }

        // Every ord is posted, so this always equals nbDevices.
        return nbInitiated;
    }

    protected void postProcess() {
        // Runs after processing and passes no argument to poll.
        wizard.invoke(BProcessingWizard.poll, null);
    }

    // Notification and display
    protected boolean isNotifyResults() {
        return true;
    }

    protected String commandSentToDevicesKey() {
        return "job.configSetptSent";
    }

    protected String commandNotSentToDevicesKey() {
        return "job.configSetptNotSent";
    }

    @Override
    protected String getNotifyTitle() {
        return "Write Configuration SetPoints";
    }

    protected String getJobResultErrorMessage() {
        String result = "";

        // An empty string means no write failed; one or more failures yield the generic text.
        if (resultErrCount.get() > 0) {
            result = "Write errors";
        }

        return result;
    }
}
