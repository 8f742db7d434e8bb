/*
 * Niagara simple job that fills the image tree from the station's BACnet network. It reports
 * progress in the fixed steps 10, 20 and 100 and logs its start and end to the job log.
 */
package com.quavivex.comm.jobs;

import com.quavivex.comm.Util;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BDiscoverJob
 */
@NiagaraType
public class BDiscoverJob  extends BSimpleJob {

  @Override
  public void run(Context context) throws Exception {
    log().start(lex.getText("job.starting"));

    progress(10);
    Thread.sleep(500);

    // we assume Bacnet network in this case
    progress(20);
    final BComponent baseComponent = BBacnetNetwork.bacnet();

    // Passes this job along so the tree population can report into the same job.
    Util.populateImageTree(baseComponent, this, true);

    progress(100);
    log().message(lex.getText("job.ended"));
  }

  /**
   * Override to check for progress, otherwise could go backward during worker tasks.
   */
  @Override
  public void progress(int percent) {
    // Only a forward move reaches the base progress. A lower or equal value, such as 20 after 20,
    // just sends a heartbeat so the job still shows it is alive.
    int current = getProgress();

    if (percent > current) {
      super.progress(percent);
    } else {
      heartbeat();
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoverJob.class);
  
  public static final Lexicon lex = Lexicon.make("dcCommissioning");
}
