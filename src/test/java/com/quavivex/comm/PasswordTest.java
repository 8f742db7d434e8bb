/*
 * Checks the settings password against the REST service's password. A match hands the password out
 * and links it to the polling state. A mismatch, a blank password or a removed RestService each
 * set the error flag with their own cause. The password is set before start() so that the check
 * made at start sees it, and later changes show through the updating flag.
 */
package com.quavivex.comm;

import com.quavivex.rest.server.niagara.BRestService;
import host.ExampleStation;

import javax.baja.security.BPassword;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BLink;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** S15: the settings password is checked against the REST service's. */
public class PasswordTest
  extends StationTest
{
  @Test
  public void matchingPasswordIsHandedOutAndLinkedToPolling() throws Exception
  {
    start();
    BSynchronizedPassword password = wizard.getSettings().getPassword();
    assertFalse(password.getError());
    assertEquals("", password.getErrorCause());
    assertEquals(ExampleStation.PASSWORD, password.getValidatedPassword());
    assertTrue(password.get("linkA") instanceof BLink);

    get("slot:/Services/RestService").set(BRestService.pollingDevices, BBoolean.TRUE);
    assertTrue("the link copies pollingDevices", password.getPeerUpdating());
    assertTrue("a check within 30 s waits", password.getUpdating());
    assertEquals("--- Updating --- ", password.getErrorCause());
  }

  @Test
  public void mismatchIsAnErrorAndNoPasswordIsHandedOut() throws Exception
  {
    BSynchronizedPassword password = wizard.getSettings().getPassword();
    password.setPassword(BPassword.make("wrong"));
    start();
    assertTrue(password.getError());
    assertEquals("ERROR : Password does not match WizardService/RestService setting", password.getErrorCause());
    // getValidatedPassword throws rather than returning an unmatched password.
    try
    {
      password.getValidatedPassword();
      fail();
    }
    catch (Exception e)
    {
      assertEquals("Invalid password", e.getMessage());
    }

    // Setting the right password clears the error, and the validated value is returned even while
    // the check is marked as updating.
    password.setPassword(BPassword.make(ExampleStation.PASSWORD));
    assertTrue("a change within 30 s of the last check waits", password.getUpdating());
    assertEquals(ExampleStation.PASSWORD, password.getValidatedPassword());
    assertFalse(password.getError());
  }

  @Test
  public void blankPasswordIsAnError()
  {
    wizard.getSettings().getPassword().setPassword(BPassword.DEFAULT);
    start();
    assertEquals("ERROR : Password is blank", wizard.getSettings().getPassword().getErrorCause());
  }

  @Test
  public void missingServiceIsAnError()
  {
    // Removing RestService before start makes the error cause name the missing service.
    station.getServices().remove("RestService");
    start();
    assertEquals("ERROR : WizardService is not present", wizard.getSettings().getPassword().getErrorCause());
    assertTrue(wizard.getSettings().getPassword().getError());
  }
}
