/*
 * Checks the password stored here against the password slot of the running BRestService, using
 * that slot's password encoder, and reports the result in the error, errorCause and updating
 * slots. A check runs at startup once the station is at steady state, on the verify action, and
 * when the password changes or peerUpdating turns true while the component is mounted. Checks
 * started by a change go through updateValidation. It checks at once only if 30 seconds have
 * passed since the last check; otherwise it schedules one deferred verify. getValidatedPassword
 * gives callers the plain value only after a passing check.
 */
package com.quavivex.comm;

import com.quavivex.rest.server.niagara.BRestService;
import com.tridium.nre.security.SecretChars;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * SynchronizedPassword secures and verifies a password
 */
@NiagaraType
@NiagaraProperties({
	@NiagaraProperty(name = "password", type = "BPassword", defaultValue = "BPassword.DEFAULT", flags = 64),
	@NiagaraProperty(name = "errorCause", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(75)")),
	@NiagaraProperty(name = "error", type = "boolean", defaultValue = "false", flags = 69),
	@NiagaraProperty(name = "updating", type = "boolean", defaultValue = "false", flags = 71),
	@NiagaraProperty(name = "peerUpdating", type = "boolean", defaultValue = "false", flags = 70)
})

@NiagaraAction(name = "verify")
public class BSynchronizedPassword extends BComponent {
	/* Password */
	public static final Property password = newProperty(64, BPassword.DEFAULT, null);
	public BPassword getPassword() { return (BPassword)get(password); }
	public void setPassword(BPassword v) { set(password, v, null); }
	
	/* Error cause */
	public static final Property errorCause = newProperty(65, "", BFacets.make("fieldWidth", BInteger.make(75)));
	public String getErrorCause() { return getString(errorCause); }
	public void setErrorCause(String v) { setString(errorCause, v, null); }
	
	/* Error */
	public static final Property error = newProperty(69, false, null);
	public boolean getError() { return getBoolean(error); }
	public void setError(boolean v) { setBoolean(error, v, null); }
	
	/* Updating */
	public static final Property updating = newProperty(71, false, null);
	public boolean getUpdating() { return getBoolean(updating); }
	public void setUpdating(boolean v) { setBoolean(updating, v, null); }
	
	/* Peer Updating */
	public static final Property peerUpdating = newProperty(70, false, null);
	public boolean getPeerUpdating() { return getBoolean(peerUpdating); }
	public void setPeerUpdating(boolean v) { setBoolean(peerUpdating, v, null); }
	
	/* Verify */
	public static final Action verify = newAction(0, null);
	public void verify() { invoke(verify, null, null); }
	
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BSynchronizedPassword.class);
	
	/*****************************************************************************************
	 * Private
	 ****************************************************************************************/
	private long lastCheck;
	// The pending scheduled verify, or null when none is waiting. executeValidation clears it
	// after every check, so a later change can schedule a new one.
	private Clock.Ticket ticket;
	
	/*****************************************************************************************
	 * Overrides
	 ****************************************************************************************/
	public void started() throws Exception {
		super.started();
		
		// If the station is not yet at steady state, the atSteadyState callback runs the check
		// instead.
		if(Sys.atSteadyState())
		{
			executeValidation();
		}
	}

	public void atSteadyState() throws Exception {
		super.atSteadyState();
		
		executeValidation();
	}
	
	public void changed(Property property, Context context) {
		// Changes made during startup or while unmounted are ignored here; the startup check
		// covers them.
		if (Sys.atSteadyState() && this.isMounted()) {
			if (property == password) {
				updateValidation();
			} else if (property == peerUpdating && getPeerUpdating()) {
				// Only a change of peerUpdating to true starts a check, not its return to false.
				updateValidation();
			}
		}
		
		super.changed(property, context);
	}

	/*****************************************************************************************
	 * Methods
	 ****************************************************************************************/
	/**
	 * Verify password
	 */
	public void doVerify() {
		// Goes through the rate limit like a slot change. The deferred ticket also lands here,
		// 30.1 seconds after lastCheck was set, so unless another check ran in between it passes
		// the 30-second test and runs a full check.
		updateValidation();
	}
	
	
	/*****************************************************************************************
	 * protected/package Methods
	 ****************************************************************************************/
	/**
	 * Method used externally to validate the password contained in this object.
	 * Will throw an exception if the password is invalid.
	 * @return String
	 */
	protected String getValidatedPassword() throws Exception
	{
		// Runs a full check on every call, skipping the 30-second limit, and updates the status
		// slots as it does so.
		if(executeValidation()) {
			// Read the password value in a privileged block
			return AccessController.doPrivileged(
					new PrivilegedAction<String>() {
						public String run() { return getPassword().getValue();  }
					});
		} else {
			throw new Exception("Invalid password");
		}
	}
	
	
	/*****************************************************************************************
	 * Private Methods
	 ****************************************************************************************/
	/**
	 * Update the password validation
	 */
	private void updateValidation() {
		long currentTime = System.currentTimeMillis();

		// Example: the last check was at t=0 and a change comes at t=10 s. Then 10000 > 30000 is
		// false, so a verify is scheduled for t=40.1 s and lastCheck moves to 10 s. At 40.1 s,
		// 40100 > 40000 holds and the check runs. Changes that arrive while the ticket is pending
		// are dropped, because the pending run covers them.
		if (currentTime > lastCheck + 30000) {
			executeValidation();
		} else if (ticket == null) {
			setUpdating(true);
			setErrorCause("--- Updating --- ");
			
			lastCheck = System.currentTimeMillis();
			ticket = Clock.schedule(this, BRelTime.make(30100), verify, null);
		}
	}
	
	/**
     * Verify if the password entered in this object matches the WizardService/RestService one.
     * 
     * @return Boolean
     * */
	private boolean executeValidation() {
		setUpdating(true);
		setErrorCause("--- Updating --- ");
		
		BComponent restService = null;
		try {
			// A failed lookup is swallowed and handled like an absent service.
			restService  = Sys.getService(BRestService.TYPE);
		} catch (Exception e) {
			//no op
		}
		
		if (restService == null) {
			// Without the service, any earlier link to it is removed and the check fails.
			if (get("linkA") != null) {
				remove("linkA");
			}
			
			setErrorCause("ERROR : WizardService is not present");
			setError(true);
			setUpdating(false);
			
			ticket = null;

			return !getError();
		}
		
		// Link the service's pollingDevices slot to peerUpdating
		if (get("linkA") == null) {
			// Added once under the name linkA and then activated, so changes to the service's
			// pollingDevices slot flow into peerUpdating and reach changed().
			BLink link = new BLink(restService.getOrdInSession(), "pollingDevices", peerUpdating.getName(), true);
			add("linkA", link);
			link.activate();
		}
		
		try {
			// Read the password value in a privileged block
			SecretChars pwd = SecretChars.fromString(AccessController.doPrivileged(
					new PrivilegedAction<String>() {
						public String run() { return getPassword().getValue();  }
					}));
			
			// An empty password fails without the service's encoder being consulted.
			if (pwd.asString(false).equals("")) {
				setErrorCause("ERROR : Password is blank");
				setError(true);
			} else {
				// Check password encoder and string value
				BPassword spwd = (BPassword)restService.get("password");
				// The service's own encoder decides whether this plain password matches its stored
				// form.
				if (spwd.getPasswordEncoder().validate(pwd)) {
					setErrorCause("");
					setError(false);
				} else {
					setErrorCause("ERROR : Password does not match WizardService/RestService setting");
					setError(true);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing slot or a slot of another type on the service, is
			// reported as a mismatch.
			setErrorCause("ERROR : Password does not match WizardService/RestService setting");
			setError(true);
			e.printStackTrace();
		} finally {
			// Runs for every outcome of the try, so updating is cleared, lastCheck is reset and
			// the ticket is released.
			setUpdating(false);

			lastCheck = System.currentTimeMillis();
			ticket = null;
		}
		
		return !getError();
	}
}
