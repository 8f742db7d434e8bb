package com.quavivex.comm.jobs;

import com.quavivex.comm.BProcessingWizard;
import com.quavivex.comm.Util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BAbstractProcessingJob
 */
@NiagaraType
public abstract class BAbstractProcessingJob extends BSimpleJob {

  public BAbstractProcessingJob() {
    super();
  }

  public BAbstractProcessingJob(BProcessingWizard wizard) {
    this.wizard = wizard;
  }

  /**
   * Override to check for progress, otherwise could go backward during worker tasks.
   */
  @Override
  public synchronized void progress(int percent) {
    // Worker threads report progress in any order, so a lower value only sends a heartbeat and the
    // bar never moves backward.
    int current = getProgress();

    if (percent > current) {
      super.progress(percent);
    } else {
      heartbeat();
    }
  }
  public void run(Context context) throws Exception {
    log().start(lex.getText("job.starting"));

    // The returned count is the target for waitCompletion. A subclass that returns 0 ends the wait
    // after the first 5 second loop.
    int nbInitiated = launchThreads();
    log().message(lex.getText("job.initiatedDeviceCount", new Object[] {nbInitiated}));

    // Wait until all jobs has been completed, then terminate
    boolean timeoutErr = waitCompletion(nbInitiated);

    StringBuffer strBuf = new StringBuffer();
    // After a timeout the counts are incomplete, so no summary is built and only the timeout is
    // logged.
    if (timeoutErr) {
      log().message(lex.getText("job.timeout"));
    } else {
      if (isNotifyResults()) {
        if (this.resultOkCount.get() > 0) {
          strBuf.append(lex.getText(commandSentToDevicesKey(), new Object[] {this.resultOkCount.get()}));
        } else if (this.resultErrCount.get() == 0) {
          // This message is used only when neither counter moved.
          strBuf.append(lex.getText("job.nothingSent")); // no transaction completed, either ok or in error
        }
        if (this.resultErrCount.get() > 0) {
          if (strBuf.length() > 0)
            strBuf.append('\r');
          strBuf.append(lex.getText(commandNotSentToDevicesKey(), new Object[] {this.resultErrCount.get()}));
        }
      }
    }
    progress(70);

    // Can be used by subclasses
    postProcess();

    progress(75);

    // The throw comes after postProcess so that cleanup and supervision updates still run when the
    // job times out.
    if (timeoutErr) {
      // Make it fail when timeout
      // Note: it's important to throw this exception only after postProcess() has been called
      throw new Exception("Job timeout");
    }

    // Apply on all devices
    postProcessOnSuccess();

    progress(100);

    log().message(lex.getText(commandSentToDevicesKey(), new Object[] {this.resultOkCount.get()}));
    log().message(lex.getText(commandNotSentToDevicesKey(), new Object[] {this.resultErrCount.get()}));
    log().message(lex.getText("job.ended") + ": " + BAbsTime.now().toString(BFacets.make("showSeconds", BBoolean.TRUE)));

    if (strBuf.length() > 0)
      Util.notify(getNotifyTitle(), strBuf.toString());

    // This is checked last, so the notification and logs are produced before the job fails.
    if (!getJobResultErrorMessage().equals(""))
      throw new Exception(getJobResultErrorMessage());
  }

  /**
   * Allow subclass to force throw an exception once execution is terminated, after postProcess has been called. Conditions express by the subclass.
   * @return empty string if no error should occur
   */
  protected String getJobResultErrorMessage() {
    return "";
  }

  protected abstract boolean isNotifyResults();
  
  protected abstract String commandSentToDevicesKey();
  protected abstract String commandNotSentToDevicesKey();
  protected abstract String getNotifyTitle();

  /**
   * Override if needed.
   */
  protected void postProcess() {
  }

  /**
   * Override if needed. Executed ONLY if no timeout occurs.
   */
  protected void postProcessOnSuccess() {
  }

  /**
   * Launch threads.
   *
   * @return number of device transactions initiated.
   * @throws Exception
   */
  protected abstract int launchThreads() throws Exception;

  /**
   * Get wizard.
   * @return wizard
   */
  public final BProcessingWizard getWizard() {
    return this.wizard;
  }

  /**
   * Wait for all jobs to complete.
   * @param nbTransactions like the number of IP transactions pending for commissioning.
   * @return false if all processing has been executed normally (OK), true if timeout occurred before processing completion.
   * @throws Exception
   */
  private boolean waitCompletion(int nbTransactions) throws Exception {
    // calculate loop time from total transactions and number of worker threads
    int nbThreads = wizard.getWorker().getMaxThreads();
    // Example: 25 transactions with 10 threads gives ceil(2.5) = 3 batches, which allows 36 loops,
    // or 180 seconds.
    int nbBatch = (int) Math.ceil(nbTransactions / (double) nbThreads);
    log().message("Number of transaction batches:" + nbBatch + " for " + nbTransactions + " transactions and " + nbThreads + " threads");

    // 12 loops of 5 seconds for each batch, at least one batch; the loop ends early once all
    // transactions are completed.
    final int nLoops = 12 * Math.max(1, nbBatch);

    log().message("Calculated job timeout of " + nLoops * 5 + " seconds");

    // The value passed to progress is a fraction below 1 truncated to 0. Because of the guard in
    // progress, this call acts only as a heartbeat.
    for (int i = 0; i < nLoops; i++) {
      // Signal we are not dead...
      progress((int) (i / (double) nLoops));

      // Wait here instead of hammering on CPU.
      Thread.sleep(5000);

      // Log out current results
      log().message("Loop result: " + this.resultErrCount.get() + " transactions completed in error, " + this.resultOkCount.get() + " transactions completed ok");

      // Both counters are incremented by the worker runnables. The loop stops once every initiated
      // transaction has reported, whether ok or in error.
      if (this.resultErrCount.get() + this.resultOkCount.get() == nbTransactions)
        return false; // Everything is OK or in error
    }

    log().message("Processing completed OK");

    // Timeout reached before all transactions completed
    return true;
  }


  protected BProcessingWizard wizard;

  // note: make it volatile basically to be as much as possible a snapshot until complete process.
  public volatile AtomicInteger resultOkCount = new AtomicInteger(0);
  public volatile AtomicInteger resultErrCount = new AtomicInteger(0);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractProcessingJob.class);
  
  public static final Logger log = Logger.getLogger("dcCommissioning");
  public static final Lexicon lex = Lexicon.make("dcCommissioning");
}
