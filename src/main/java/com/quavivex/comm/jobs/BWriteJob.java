/*
 * Sends one write command to device images in the wizard's containers. launchThreads first counts
 * every device in containers whose template is a BDeviceTemplate. It then walks the same
 * containers, picking devices either by name or by their selected flag. Each picked device is
 * recorded in deviceImageList and gets a write-variable runnable posted to the worker. On success,
 * postProcessOnSuccess runs an update for each recorded device.
 */
package com.quavivex.comm.jobs;

import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BProcessingWizard;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job to execute a "Write" command (a command, not a config set point).
 */
@NiagaraType
public class BWriteJob extends BAbstractProcessingJob {

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BWriteJob.class);

	private BCommand command;
	/**
	 * When null, as the two-argument constructor leaves it, the device's selected flag decides;
	 * otherwise only devices whose names appear here are written.
	 */
	private List<String> deviceNames;

	public BWriteJob() {

	}

	public BWriteJob(BProcessingWizard pWizard, BCommand pCommand) {
		super(pWizard);
		this.command = pCommand;
	}

	public BWriteJob(BProcessingWizard pWizard, BCommand pCommand, List<String> deviceNameList) {
		super(pWizard);
		this.command = pCommand;
		deviceNames = deviceNameList;
	}

	@Override
	protected int launchThreads() throws Exception {
		log().message(lex.getText("job.commandName", new Object[]{command.getName()}));

		int nbInitiated = 0;

		/** Count the devices of containers that can write the command */
		int nbDevices = 0;
		for (BDeviceContainer container : wizard.getChildren(BDeviceContainer.class)) {
			if (container.getDeviceTemplate() instanceof BDeviceTemplate) {
				
				// This total covers every device in qualifying containers, not only the chosen
				// ones: containers of 4 and 6 give 10 even if just 2 are written.
				nbDevices = nbDevices + container.getDeviceImages().length;
			}
		}

		for (BDeviceContainer container : wizard.getChildren(BDeviceContainer.class)) {
			if (container.getDeviceTemplate() instanceof BDeviceTemplate){
				for (BDeviceImage deviceImage : container.getDeviceImages()) {
					// A name list, when given, overrides the selected flag entirely.
					if (deviceNames == null ? deviceImage.isDeviceSelected() : deviceNames.contains(deviceImage.getName())) {
						/** build a list of all devices for this Job */
						deviceImageList.add(deviceImage);
						nbInitiated++;
						wizard.getWorker().postAsync(deviceImage.getWriteVariableRunnable(this, command, nbDevices));
					}
				}
			}
		}

		return nbInitiated;
	}

	// Notification and display
	protected boolean isNotifyResults() {
		return true;
	}

	protected String commandSentToDevicesKey() {
		return "job.writeSent";
	}

	protected String commandNotSentToDevicesKey() {
		return "job.writeNotSent";
	}

	@Override
	protected String getNotifyTitle() {
		return "Write " + command.getName();
	}

	/**
	 * If writing is successful, an update runs for each device in the list.
	 */
	@Override
	protected void postProcessOnSuccess() {
		
		for (BDeviceImage deviceImage : getDeviceImageList()) {
			// Updates run one after another on the calling thread rather than on the worker, and
			// each receives the number of written devices.
			deviceImage.getUpdateRunnable(this, getDeviceImageList().size()).run();
		}
	}
	
	public BCommand getCommand() {
		return command;
	}
	
	public List<String> getDeviceNames() {
		return deviceNames;
	}
	
	public List<BDeviceImage> getDeviceImageList() {
		return deviceImageList;
	}
	
	/**
	 * Starts empty for each job instance, and the getter returns this same list.
	 */
	private List<BDeviceImage> deviceImageList = new ArrayList<>();
	
}
