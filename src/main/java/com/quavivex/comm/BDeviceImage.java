/*
 * Mirrors one BACnet device, reached through compOrd, as a component whose dynamic slots are built
 * from the device template of its parent BDeviceContainer. It builds Runnables for a processing
 * job. The poll runnable reads present values and trend-log last values into those slots. The
 * write, commission-start and config-setpoint runnables send write transactions through Util and
 * check the decoded response. Each runnable records its outcome in error/errorCause and increments
 * the job's resultOkCount or resultErrCount. deviceState moves from selected to running when
 * commissioning starts, and from running to idle on a cancel command; reachability is refreshed
 * before every job step.
 */
package com.quavivex.comm;

import com.bcs.v3.ax.server.devices.bacnet.IBcpBacnetDevice;
import com.quavivex.comm.client.PropertyListCodec;
import com.quavivex.comm.client.RestConnection;
import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumDeviceState;
import com.quavivex.comm.enums.BEnumModeVariableType;
import com.quavivex.comm.enums.BEnumReadSource;
import com.quavivex.comm.jobs.BAbstractProcessingJob;
import com.quavivex.rest.framework.ressource.device.shared.bacnetObjects.BacnetPropertyElementDescriptor;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The generated block below comes from these slot annotations. The hidden setPoints folder holds
 * configured setpoint values, which getConfiguredSetPoint looks up by name.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "compOrd",
    type = "BOrd",
    defaultValue = "BOrd.DEFAULT",
    flags = 64
  ),
  @NiagaraProperty(
    name = "compParentPath",
    type = "String",
    defaultValue = "",
    flags = 65
  ),
  @NiagaraProperty(
    name = "reachable",
    type = "boolean",
    defaultValue = "false",
    flags = 75
  ),
  @NiagaraProperty(
    name = "sequenceDelay",
    type = "int",
    defaultValue = "0",
    flags = 69
  ),
  @NiagaraProperty(
    name = "deviceState",
    type = "BEnumDeviceState",
    defaultValue = "BEnumDeviceState.DEFAULT",
    flags = 65
  ),
  @NiagaraProperty(
    name = "debug",
    type = "boolean",
    defaultValue = "false",
    flags = 68
  ),
  @NiagaraProperty(
    name = "error",
    type = "boolean",
    defaultValue = "false",
    flags = 65
  ),
  @NiagaraProperty(
    name = "errorCause",
    type = "String",
    defaultValue = "",
    flags = 65
  ),
  @NiagaraProperty(
    name = "setPoints",
    type = "BFolder",
    defaultValue = "new BFolder()",
    flags = Flags.HIDDEN
  )
})

@NiagaraAction(
  name = "updateDeviceStatus"
)
public class BDeviceImage extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "compOrd"

  /**
   * Slot for the {@code compOrd} property.
   * @see #getCompOrd
   * @see #setCompOrd
   */
  public static final Property compOrd = newProperty(64, BOrd.DEFAULT, null);
  
  /**
   * Get the {@code compOrd} property.
   * @see #compOrd
   */
  public BOrd getCompOrd() { return (BOrd)get(compOrd); }
  
  /**
   * Set the {@code compOrd} property.
   * @see #compOrd
   */
  public void setCompOrd(BOrd v) { set(compOrd, v, null); }
  
  //endregion Property "compOrd"

  //region Property "compParentPath"

  /**
   * Slot for the {@code compParentPath} property.
   * @see #getCompParentPath
   * @see #setCompParentPath
   */
  public static final Property compParentPath = newProperty(65, "", null);
  
  /**
   * Get the {@code compParentPath} property.
   * @see #compParentPath
   */
  public String getCompParentPath() { return getString(compParentPath); }
  
  /**
   * Set the {@code compParentPath} property.
   * @see #compParentPath
   */
  public void setCompParentPath(String v) { setString(compParentPath, v, null); }
  
  //endregion Property "compParentPath"

  //region Property "reachable"

  /**
   * Slot for the {@code reachable} property.
   * @see #getReachable
   * @see #setReachable
   */
  public static final Property reachable = newProperty(75, false, null);
  
  /**
   * Get the {@code reachable} property.
   * @see #reachable
   */
  public boolean getReachable() { return getBoolean(reachable); }
  
  /**
   * Set the {@code reachable} property.
   * @see #reachable
   */
  public void setReachable(boolean v) { setBoolean(reachable, v, null); }
  
  //endregion Property "reachable"

  //region Property "sequenceDelay"

  /**
   * Slot for the {@code sequenceDelay} property.
   * @see #getSequenceDelay
   * @see #setSequenceDelay
   */
  public static final Property sequenceDelay = newProperty(69, 0, null);
  
  /**
   * Get the {@code sequenceDelay} property.
   * @see #sequenceDelay
   */
  public int getSequenceDelay() { return getInt(sequenceDelay); }
  
  /**
   * Set the {@code sequenceDelay} property.
   * @see #sequenceDelay
   */
  public void setSequenceDelay(int v) { setInt(sequenceDelay, v, null); }
  
  //endregion Property "sequenceDelay"

  //region Property "deviceState"

  /**
   * Slot for the {@code deviceState} property.
   * @see #getDeviceState
   * @see #setDeviceState
   */
  public static final Property deviceState = newProperty(65, BEnumDeviceState.DEFAULT, null);
  
  /**
   * Get the {@code deviceState} property.
   * @see #deviceState
   */
  public BEnumDeviceState getDeviceState() { return (BEnumDeviceState)get(deviceState); }
  
  /**
   * Set the {@code deviceState} property.
   * @see #deviceState
   */
  public void setDeviceState(BEnumDeviceState v) { set(deviceState, v, null); }
  
  //endregion Property "deviceState"

  //region Property "debug"

  /**
   * Slot for the {@code debug} property.
   * @see #getDebug
   * @see #setDebug
   */
  public static final Property debug = newProperty(68, false, null);
  
  /**
   * Get the {@code debug} property.
   * @see #debug
   */
  public boolean getDebug() { return getBoolean(debug); }
  
  /**
   * Set the {@code debug} property.
   * @see #debug
   */
  public void setDebug(boolean v) { setBoolean(debug, v, null); }
  
  //endregion Property "debug"

  //region Property "error"

  /**
   * Slot for the {@code error} property.
   * @see #getError
   * @see #setError
   */
  public static final Property error = newProperty(65, false, null);
  
  /**
   * Get the {@code error} property.
   * @see #error
   */
  public boolean getError() { return getBoolean(error); }
  
  /**
   * Set the {@code error} property.
   * @see #error
   */
  public void setError(boolean v) { setBoolean(error, v, null); }
  
  //endregion Property "error"

  //region Property "errorCause"

  /**
   * Slot for the {@code errorCause} property.
   * @see #getErrorCause
   * @see #setErrorCause
   */
  public static final Property errorCause = newProperty(65, "", null);
  
  /**
   * Get the {@code errorCause} property.
   * @see #errorCause
   */
  public String getErrorCause() { return getString(errorCause); }
  
  /**
   * Set the {@code errorCause} property.
   * @see #errorCause
   */
  public void setErrorCause(String v) { setString(errorCause, v, null); }
  
  //endregion Property "errorCause"

  //region Property "setPoints"

  /**
   * Slot for the {@code setPoints} property.
   * @see #getSetPoints
   * @see #setSetPoints
   */
  public static final Property setPoints = newProperty(Flags.HIDDEN, new BFolder(), null);
  
  /**
   * Get the {@code setPoints} property.
   * @see #setPoints
   */
  public BFolder getSetPoints() { return (BFolder)get(setPoints); }
  
  /**
   * Set the {@code setPoints} property.
   * @see #setPoints
   */
  public void setSetPoints(BFolder v) { set(setPoints, v, null); }
  
  //endregion Property "setPoints"

  //region Action "updateDeviceStatus"

  /**
   * Slot for the {@code updateDeviceStatus} action.
   * @see #updateDeviceStatus()
   */
  public static final Action updateDeviceStatus = newAction(0, null);
  
  /** Invoke the {@code updateDeviceStatus} action. */
  public void updateDeviceStatus() { invoke(updateDeviceStatus, null, null); }
  
  //endregion Action "updateDeviceStatus"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  /** Type for this object. */
  public static final Type TYPE = Sys.loadType(BDeviceImage.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void atSteadyState() throws Exception
  {
    // At station boot started() skips its setup, so this is where a persisted image first
    // refreshes its reachable flag.
    super.atSteadyState();
    // Invoking the action slot runs doUpdateDeviceStatus through the standard Niagara action
    // dispatch.
    updateDeviceStatus();
  }

  // The body runs only when the station is already at steady state, that is, when an image is
  // added at runtime; during boot only atSteadyState acts.
  @Override
  public void started() throws Exception {
    super.started();
    if (Sys.atSteadyState()) {
      // Activate debug if no device image has it yet
      boolean oneDebug = false;
      // Requires the parent to be a BDeviceContainer, otherwise the cast throws. The loop also
      // reads this image's own debug flag.
      for (BDeviceImage deviceImage : ((BDeviceContainer)getParent()).getDeviceImages()) {
        oneDebug |= deviceImage.getDebug();
      }
      if (!oneDebug) {
        setDebug(true);
      }
      // Display name
      String dispName = this.getName();
      // Keeps only the text after the last "$2f" marker as the display name; the +3 skips the
      // three marker characters. For example, "site$2ffloor$2fdev7" is shown as "dev7". Names
      // without the marker keep their default display.
      if (dispName.indexOf("$2f")!=-1) {
        dispName = dispName.substring(dispName.lastIndexOf("$2f")+3);
        getParent().asComponent().setDisplayName(getPropertyInParent(),BFormat.make(dispName), null);
      } 
      // Add variables
      addReadVariablesToDeviceImage(getDeviceTemplate(), this);
      // Update device status
      updateDeviceStatus();
    }
  }
  
  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    if (Sys.atSteadyState()) {
      // Only a compOrd change re-checks reachability, and it calls the method directly rather than
      // through the action.
      if (property == BDeviceImage.compOrd) {
        doUpdateDeviceStatus();
      }
    }
  }
  
  // Any failure, from resolving the ord or from the reachability test, is treated as unreachable
  // rather than propagated.
  public void doUpdateDeviceStatus() {
    try {
      IBcpBacnetDevice bcpBacnetDevice = getBcpDevice();
      this.setReachable(!Util.isDeviceUnreachable(bcpBacnetDevice));
    } catch (Exception e) {
      this.setReachable(false);
    }
  }

  public boolean isDeviceSelected() {
    return getDeviceState().equals(BEnumDeviceState.selected);
  }
  
  public boolean isDeviceRunning() {
    return getDeviceState().equals(BEnumDeviceState.running);
  }
  
  public boolean isDeviceIdle() {
    return getDeviceState().equals(BEnumDeviceState.idle);
  }
  
  // Builds the poll task. It refreshes reachability, reads all present values, and stores the
  // decoded values in the matching slots. If that left no error, it then reads trend-log last
  // values. Exactly one of the job's counters is incremented per run, including when an exception
  // is caught at the end.
  public Runnable getUpdateRunnable(final BAbstractProcessingJob job, final int nbDevices) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          updateDeviceStatus();
          // The result also carries the REST connection, which is reused for the trend-log read at
          // 475.
          Util.PresentValueReadResult presentValueReadResult =  readPresentValues(nbDevices);
          TransactionResult transactionResult = presentValueReadResult.getTransactionResult();
          // A failed transaction is counted as an error right away; decoding and trend logs are
          // skipped.
          if (transactionResult.isError()) {
            BDeviceImage.log.fine("Poll error:"+getName());
            setError(true);
            setErrorCause(transactionResult.getErrorCause());
            job.resultErrCount.incrementAndGet();
          } else {
            if (getDebug())
              BDeviceImage.log.fine("Poll done:"+getName());
            // Error state is cleared here, so each later step in this run can only set it again.
            // Any setError(true) below therefore blocks the trend-log read.
            setError(false);
            setErrorCause("");
            // A bypassed read has no response to decode, but the trend-log read below still runs.
            if (transactionResult.isBypassed()) {
              if (getDebug())
                BDeviceImage.log.fine("Read present values bypassed:"+getName());
            } else {
              // Decode response
              transactionResult = PropertyListCodec.decode(transactionResult.getResponseString());
              // Each decoded element carries the object type and instance, the value, and three
              // error fields.
              PropertyListCodec.PropertyListDecodeResult listDecodeResult = transactionResult.getListDecodeResult();
              for (BacnetPropertyElementDescriptor descriptor : listDecodeResult.getPropertyElements()) {
                // The template's variable list is fetched again for every descriptor.
                BVariableTemplate readVariables[] = getDeviceTemplate().getChildren(BVariableTemplate.class);
                // All three error fields equal to "-1" mark a successful property read; anything
                // else is reported in the else branch.
                if (descriptor.getErrorCode().equals("-1") && descriptor.getErrorMessage().equals("-1") && descriptor.getErrorClass().equals("-1")) {
                  for (BVariableTemplate variableTemplate : readVariables) {
                    // Finds the template for this object; the break at 462 stops at the first
                    // match. A descriptor that matches no template is ignored without error.
                    if (variableTemplate.isSame(descriptor.getObjectType(), descriptor.getObjectInstance())) {
                      BSimple bSimple =  (BSimple) get(variableTemplate.getName());
                      // A template variable without a slot on this image means the image was built
                      // from a different template. The error is recorded, but the loop goes on
                      // with the other descriptors.
                      if (bSimple==null) {
                        setError(true);
                        setErrorCause("Device image not in sync with template");
                      } else {
                        try {
                          BValue value = null;
                          // Binary values arrive as the texts "active" and "inactive", compared
                          // case-insensitively. Any other text leaves value null.
                          if (bSimple instanceof BBoolean) {
                            if (descriptor.getValue().equalsIgnoreCase("inactive"))
                              value=BBoolean.FALSE;
                            else if (descriptor.getValue().equalsIgnoreCase("active"))
                              value=BBoolean.TRUE;
                          } else {
                            // Other types are parsed with the current slot value's own string
                            // decoder, so the slot's type decides the format; a parse failure is
                            // caught as a format error.
                            value = (BSimple) bSimple.decodeFromString(descriptor.getValue());
                          }
                          set(variableTemplate.getName(), value);
                        } catch (Exception e) {
                          e.printStackTrace();
                          setError(true);
                          setErrorCause("Value format error");
                        }
                      }
                      break;
                    }
                  }
                } else {
                  // A failed element sets the error, but later elements are still processed; each
                  // later failure overwrites errorCause, so the last one is kept.
                  setError(true);
                  String errMsg = "Property "+descriptor.getObjectType()+":"+descriptor.getObjectInstance()+"-"+descriptor.getPropertyName()+"  --- "+descriptor.getValue();
                  setErrorCause(errMsg);
                }
              }
            }
            
            // Read trend logs
            if (!getError()) {
              // Trend logs are read only when the present-value step left no error, which includes
              // the bypassed case.
              List<Util.TrendLogReadResult> trendLogReadResults = readTrendLogValues(presentValueReadResult.getRestConnection());
              for (Util.TrendLogReadResult trendLogReadResult : trendLogReadResults) {
                String str = trendLogReadResult.getTransactionResult().getResponseString();
                String variableName = trendLogReadResult.getVariableTemplate().getName();
                // Takes the last JSON object in the response, scanning back for the last '{' and
                // the last '}'. For example, "[{"timeStamp":1,...},{"timeStamp":2,...}]" yields
                // the object with timeStamp 2. With no '{' at all, only the "_ts" slot is reset
                // and the value is left as it was.
                int lastElementStart = str.lastIndexOf('{');
                int lastElementEnd = str.lastIndexOf('}')+1;
                if (lastElementStart==-1 || lastElementEnd==-1) {
                  set(variableName+"_ts", BAbsTime.DEFAULT);
                } else {
                  String lastElement = str.substring(lastElementStart,lastElementEnd);
                  JSONParser parser = new JSONParser();
                  JSONObject lastElementJson = (JSONObject) parser.parse(lastElement);
                  // The timestamp is parsed as a JSON number, turned into text, and decoded again
                  // as a long at 512.
                  Number timeStamp = (Number)lastElementJson.get("timeStamp");
                  String strTimeStamp = String.valueOf(timeStamp);
                  Object valueObject= lastElementJson.get("value");
                  String strValue;
                  // The value may arrive as a string or as a JSON number or boolean; non-strings
                  // are turned into text, for example 21.5 becomes "21.5".
                  if (valueObject instanceof String)
                    strValue = (String)valueObject;  
                  else
                    strValue = String.valueOf(valueObject);
                  // Template-driven slots are created by addReadVariablesToDeviceImage, so a
                  // missing slot means the image and the template differ.
                  BSimple bSimple =  (BSimple) get(variableName);
                  if (bSimple==null) {
                    setError(true);
                    setErrorCause("Device image not in sync with template for variable: "+variableName);
                    // Unlike the present-value loop, a missing slot stops all remaining trend logs
                    // for this run.
                    break;
                  } else {
                    try {
                      BValue value = null;
                      // Trend logs encode binary values as "0" and "1", not as active/inactive
                      // text.
                      if (bSimple instanceof BBoolean) {
                        if (strValue.equalsIgnoreCase("0"))
                          value=BBoolean.FALSE;
                        else if (strValue.equalsIgnoreCase("1"))
                          value=BBoolean.TRUE;
                      } else {
                        value = (BSimple) bSimple.decodeFromString(strValue);
                      }
                      set(variableName, value);
                      // BAbsTime.make takes Java epoch milliseconds. The timestamp is written only
                      // after the value was stored, so a value error leaves the old timestamp.
                      Long longTime = BLong.decode(strTimeStamp);
                      set(variableName+"_ts", BAbsTime.make(longTime));
                    } catch (Exception e) {
                      e.printStackTrace();
                      setError(true);
                      setErrorCause("Value format error");
                    }
                  }
                }
              }
            }
            
            // The final count reflects every error recorded above, whether from present values or
            // from trend logs.
            if (getError()) {
              job.resultErrCount.incrementAndGet();
            } else {
              job.resultOkCount.incrementAndGet();
            }
          }
        } catch (Throwable e) {
          e.printStackTrace();
          setError(true);
          setErrorCause("Exception : "+e.getMessage());
          job.resultErrCount.incrementAndGet();
        }
      }
    };
  }
  
  // Builds a task that writes one command value. Result checking and counting are left to
  // verifyWpmResponse, except for a transport error or a thrown exception.
  public Runnable getWriteVariableRunnable(final BAbstractProcessingJob job, final BCommand command, final int nbDevices) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          updateDeviceStatus();
          TransactionResult transactionResult = write(command.getVariableTemplate(), command.getCommandValue(), nbDevices);
          if (transactionResult.isError()) {
            setError(true);
            setErrorCause(transactionResult.getErrorCause());
            job.resultErrCount.incrementAndGet();
          } else {
            boolean writeError = verifyWpmResponse(job, transactionResult);
            // A successful cancel command returns a running device to idle; other states are left
            // unchanged.
            if (!writeError && isDeviceRunning() &&command.getCommandType().equals(BEnumCommandType.cancel))
              setDeviceState(BEnumDeviceState.idle);
          }
          
        } catch (Throwable e) {
          String error = "Processing error: "+e.getMessage();
          // A socket timeout gets a fixed message instead of the exception text.
          if (e instanceof SocketTimeoutException) {
            error = "Timeout error";
          }
          setError(true);
          setErrorCause(error);
          job.resultErrCount.incrementAndGet();
        }
      }
    };
  }


  // Builds the commissioning start. It first writes the delay and all unconfigured setpoints in
  // one transaction, then writes the start command alone with 1 as the device count. The command's
  // parent must be a BDeviceTemplate.
  public Runnable getStartCommissionRunnable(final BAbstractProcessingJob job, final BCommand command, final int delaySeconds, final int nbDevices) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          updateDeviceStatus();
          BDeviceTemplate deviceTemplate = (BDeviceTemplate) command.getParent();
          // The first transaction's response is only checked for a transport error; its
          // per-property results are not verified.
          TransactionResult transactionResult = writeVariables(job, deviceTemplate, delaySeconds, nbDevices);
          if (transactionResult.isError()) {
            setError(true);
            setErrorCause(transactionResult.getErrorCause());
            job.resultErrCount.incrementAndGet();
          } else {
            // The command is written only after the setpoints succeed, so a failed setpoint write
            // never starts the device.
            transactionResult = write(command.getVariableTemplate(), command.getCommandValue(), 1);
            if (transactionResult.isError()) {
              setError(true);
              setErrorCause(transactionResult.getErrorCause());
              job.resultErrCount.incrementAndGet();
            } else {
              // Only the command write's response is verified and counted. Only a device in the
              // selected state moves to running.
              boolean writeError = verifyWpmResponse(job, transactionResult);
              if (!writeError) {
                if (isDeviceSelected())
                  setDeviceState(BEnumDeviceState.running);
              }
            }
          }
        } catch (Throwable e) {
          setError(true);
          setErrorCause("Exception : "+e.getMessage());
          job.resultErrCount.incrementAndGet();
        }
      }
    };
  }
  
  // Builds a task that writes configured setpoint values, taken from this image's setPoints
  // folder, to the device.
  public Runnable getWriteConfigSetPointsRunnable(final BAbstractProcessingJob job, final BDeviceTemplate deviceTemplate, final int nbDevices) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          updateDeviceStatus();         
          TransactionResult transactionResult = writeConfigSetpoints(job, deviceTemplate, nbDevices);
          // The order of the checks matters. A transport error is counted here, and a bypassed
          // result skips verifyWpmResponse, because there is no response to decode.
          if (transactionResult.isError()) {
            setError(true);
            setErrorCause(transactionResult.getErrorCause());
            job.resultErrCount.incrementAndGet();
            job.log().message("Write error: "+getName());
          } else if (!transactionResult.isBypassed() && verifyWpmResponse(job, transactionResult)) {
            // A value the device refused is a write error too; verifyWpmResponse counted it.
            job.log().message("Write error: "+getName());
          } else {
            // A bypassed write is counted as ok here, since verifyWpmResponse, which would count
            // it otherwise, was not called.
            if (transactionResult.isBypassed())
              job.resultOkCount.incrementAndGet();
            job.log().message("Write ok: "+getName());
          } 
        } catch (Throwable e) {
          setError(true);
          setErrorCause("Exception : "+e.getMessage());
          job.resultErrCount.incrementAndGet();
          job.log().message("Write exception: "+getName()+", "+e.getMessage());
        }
      }
    };
  }
  
  // Builds one map: the template's delay variable set to delaySeconds, plus each unconfigured
  // setpoint with its template value. The map is keyed by variable template, so a setpoint that
  // shares a key overwrites the earlier entry.
  private TransactionResult writeVariables (BAbstractProcessingJob job, BDeviceTemplate deviceTemplate, int delaySeconds, int nbDevices) throws Exception
  {
    Map<BVariableTemplate, BValue> map = new HashMap<>();
    map.put(deviceTemplate.getDelay(), BInteger.make(delaySeconds));
    BSetPoint[] setpoints =  deviceTemplate.getChildren(BSetPoint.class);
    for (BSetPoint setpoint : setpoints) {
      if (!setpoint.getConfigured()) {
        map.put(setpoint.getVariableTemplate(), setpoint.getVariableValue());
      }
    }
    return write(map, nbDevices);
  }
  
  // Only configured setpoints that have a value in this image's setPoints folder are sent.
  // Setpoints without a value are skipped rather than reported.
  private TransactionResult writeConfigSetpoints (BAbstractProcessingJob job, BDeviceTemplate deviceTemplate, int nbDevices) throws Exception
  {
    Map<BVariableTemplate, BValue> map = new HashMap<>();
    BSetPoint[] setpoints =  deviceTemplate.getChildren(BSetPoint.class);
    for (BSetPoint setpoint : setpoints) {
      if (setpoint.getConfigured()) {
        BValue value = getConfiguredSetPoint(setpoint);
        if (value != null)
          map.put(setpoint.getVariableTemplate(), value);
      }
    }
    return write(map, nbDevices);
  }
  
  // Looks up the folder slot named after the setpoint minus its last four characters; for example,
  // "alpha1234" looks up "alpha". Names shorter than four characters throw. A missing folder slot
  // returns null, which the caller skips.
  private BValue getConfiguredSetPoint (BSetPoint setPoint) {
    String setPointName = setPoint.getName();
    return getSetPoints().get(setPointName.substring(0, setPointName.length()-4));
  }
  
  // Runs only while the image has no dynamic slots yet, so the slots are created once and later
  // template changes are not applied here. External points are updated first, then one slot is
  // added per variable template.
  private void addReadVariablesToDeviceImage (BComponent deviceTemplate, BDeviceImage deviceImage){
    if (deviceImage.getDynamicPropertiesArray().length>0)
      return;
    BExternalPoint[] externalPoints =  deviceTemplate.getChildren(BExternalPoint.class);
    for (BExternalPoint externalPoint : externalPoints) {
      externalPoint.update(deviceImage, true);
    }
    BVariableTemplate[] variableTemplates =  deviceTemplate.getChildren(BVariableTemplate.class);
    for (BVariableTemplate variableTemplate : variableTemplates){
      BValue value = null;
      BFacets facets = variableTemplate.getFacets();
      // Analog, binary and multi-state variables get a zero or false initial value; other variable
      // types get no slot.
      switch (variableTemplate.getVariableType().getOrdinal())
      {
      case BEnumModeVariableType.ANALOG_VALUE:
        value = BDouble.make(0);
        break;
      case BEnumModeVariableType.BINARY_VALUE:
        value = BBoolean.FALSE;
        break;
      case BEnumModeVariableType.MULTI_STATE_VALUE:
        // A multi-state slot uses the template's "range" facet when one is present, so its
        // ordinals show their tags.
        BEnumRange range = (BEnumRange)facets.get("range");
        if (range!=null)
          value = BDynamicEnum.make(0,range);
        else
          value = BDynamicEnum.make(0);
        break;
      }
      if (value!=null) {
        deviceImage.add(variableTemplate.getName(), value, 1, facets, null);
        // Variables read from a trend log get a companion "_ts" slot, shown with date and time,
        // which the poll fills with the sample time.
        if (variableTemplate.getReadSource().equals(BEnumReadSource.trendLogLastValue)) {
          BFacets timefacets = BFacets.make("showDate",BBoolean.TRUE, "showTime",BBoolean.TRUE, "showTimeZone",BBoolean.FALSE);
          deviceImage.add(variableTemplate.getName()+"_ts", BAbsTime.DEFAULT, 1, timefacets, null);
        }
      }
    }
  }
  
  // Decodes a write response and keeps the message of the first failed property. It sets or clears
  // the error state, increments exactly one job counter, and returns true when a property failed.
  private boolean verifyWpmResponse (final BAbstractProcessingJob job, TransactionResult transactionResult) {
    boolean writeError = false;
    String errMsg = "";
    transactionResult = PropertyListCodec.decode(transactionResult.getResponseString());
    PropertyListCodec.PropertyListDecodeResult listDecodeResult = transactionResult.getListDecodeResult();
    for(BacnetPropertyElementDescriptor descriptor : listDecodeResult.getPropertyElements()) {
      if (!descriptor.getErrorCode().equals("-1") || !descriptor.getErrorMessage().equals("-1") || !descriptor.getErrorClass().equals("-1")) {
        errMsg = "Property "+descriptor.getObjectType()+":"+descriptor.getObjectInstance()+"-"+descriptor.getPropertyName()+"  --- "+descriptor.getValue();
        break;
      }
    }
    if (errMsg.equals("")) {
      setError(false);
      setErrorCause("");
      job.resultOkCount.incrementAndGet();
    } else {
      writeError=true;
      setError(true);
      setErrorCause(errMsg);
      job.resultErrCount.incrementAndGet();
    }
    return writeError;
  }

  // Wraps a single variable and value in a map, so every write goes through one path.
  private TransactionResult write (BVariableTemplate template, BValue value, int nbDevices) throws Exception {
    Map<BVariableTemplate, BValue> map = new HashMap<>();
    map.put(template, value);
    return write(map, nbDevices);
  }
  
  // The image's debug flag is passed into the transaction.
  private TransactionResult write (Map<BVariableTemplate, BValue> map, int nbDevices) throws Exception {
    IBcpBacnetDevice bcpBacnetDevice = getBcpDevice();
    return Util.executeWriteTransaction(bcpBacnetDevice, map, nbDevices, getDebug());
  }
  
  // Reuses the REST connection from the present-value read and passes every variable template of
  // the device template.
  private List<Util.TrendLogReadResult> readTrendLogValues (RestConnection restConnection) throws Exception {
    IBcpBacnetDevice bcpBacnetDevice = getBcpDevice();
    BComponent deviceTemplate = getDeviceTemplate();
    return Util.executeTrendValuesReadTransaction(restConnection,bcpBacnetDevice, deviceTemplate.getChildren(BVariableTemplate.class));
  }
  
  // Passes every variable template of the device template, together with the job's device count
  // and this image's debug flag.
  private Util.PresentValueReadResult readPresentValues(int nbDevices) throws Exception {
    IBcpBacnetDevice bcpBacnetDevice = getBcpDevice();
    BComponent deviceTemplate = getDeviceTemplate();
    return Util.executePresentValuesReadTransaction(bcpBacnetDevice, deviceTemplate.getChildren(BVariableTemplate.class), nbDevices, getDebug());
  }
  
  // The template always comes from the parent container, so an image outside a BDeviceContainer
  // fails here.
  private BComponent getDeviceTemplate() {
    return ((BDeviceContainer)getParent()).getDeviceTemplate();
  }
  
  public BProcessingWizard getWizard() {
    // The image's container finds the wizard above it, also when it is nested.
    return ((BDeviceContainer)getParent()).getWizard();
  }

  
  // With the "mapToOneDevice" debug feature active, every image resolves the compOrd of the first
  // sibling image, so all transactions go to that one device. Otherwise the image's own compOrd is
  // resolved against the station.
  private IBcpBacnetDevice getBcpDevice() {
    if (Util.isDebugFeatureActive(getWizard(), "mapToOneDevice"))
      return (IBcpBacnetDevice) getParent().asComponent().getChildren(BDeviceImage.class)[0].getCompOrd().resolve(Sys.getStation()).get();
    else
      return (IBcpBacnetDevice) getCompOrd().resolve(Sys.getStation()).get();
  }
  
  @Override
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("device.png");
  
  // The lexicon and the logger share the "dcCommissioning" name; poll messages are logged at FINE
  // level.
  public static final Lexicon lex = Lexicon.make("dcCommissioning");
  public static final Logger log = Logger.getLogger("dcCommissioning");

}
