/*
 * Drives a started station through the device images' reachability and the container-wide actions,
 * then reads the image flags and the console notifications. Each test calls start() and
 * addImages() first, because image() looks images up by slot name and the image calls need their
 * BACnet device in place. Reachability is flipped by changing the device's restStatus or disabled
 * flag, or the image's compOrd. Device changes show only after an update call on the image, the
 * container or the wizard, while a compOrd change is checked by the image itself.
 */
package com.quavivex.comm;

import com.bcs.v3.ax.server.devices.bacnet.BBcpBacnetDevice;
import com.bcs.v3.ax.server.enums.BBcpEnumRestStatus;
import com.quavivex.comm.enums.BEnumDeviceState;

import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S4, S5 and S16: device reachability, the verify totals and the debug features. */
public class DeviceStatusTest
  extends StationTest
{
  @Test
  public void reachabilityFollowsRestStatusAndDeviceHealth() throws Exception
  {
    start();
    addImages();
    BDeviceImage ecy1 = image("ECY1");
    BBcpBacnetDevice device = (BBcpBacnetDevice)get("slot:/Drivers/BacnetNetwork/ECY1");

    // A fault restStatus alone makes the image unreachable once updateDeviceStatus reads it.
    device.set(BBcpBacnetDevice.restStatus, BBcpEnumRestStatus.fault);
    ecy1.updateDeviceStatus();
    assertFalse(ecy1.getReachable());
    device.set(BBcpBacnetDevice.restStatus, BBcpEnumRestStatus.ok);
    // Only the container-wide update is called here, so ECY1 turning reachable shows that the
    // container passes the refresh on to its images.
    devices.updateDevicesStatus();
    assertTrue("the container updates its images", ecy1.getReachable());

    // restStatus stays ok, so the disabled flag alone must make the image unreachable after the
    // wizard's update.
    device.set(BBcpBacnetDevice.restStatus, BBcpEnumRestStatus.ok);
    device.set(BDevice.disabled, BBoolean.TRUE);
    wizard.updateDevicesStatus();
    assertFalse(ecy1.getReachable());

    // No update call follows. Setting compOrd re-evaluates reachability, first to a device under
    // Floor1 and then to a slot that does not exist.
    ecy1.setCompOrd(BOrd.make("slot:/Drivers/BacnetNetwork/Floor1/ECY2"));
    assertTrue("a new compOrd is checked at once", ecy1.getReachable());
    ecy1.setCompOrd(BOrd.make("slot:/Drivers/BacnetNetwork/Nowhere"));
    assertFalse(ecy1.getReachable());
  }

  @Test
  public void verifyNotifiesTheTotals() throws Exception
  {
    start();
    addImages();
    image("ECY1").setDeviceState(BEnumDeviceState.selected);
    image("ECY1").setError(true);

    // With ECY1 selected and in error among the three images, the totals read 3 devices, 1 in
    // error, 1 unreachable (the down ECY3) and 1 selected.
    devices.verifyDevices();

    String out = awaitConsole("Selected devices");
    assertTrue(out.contains("[notification] Verify devices\nDevices: 3\nDevices in error: 1\nUnreachable devices: 1\nSelected devices: 1"));

    // An empty container added inside the first still reports 3 devices. The awaited text runs
    // from the end of the first notification into the second.
    BDeviceContainer nested = new BDeviceContainer();
    devices.add("nested", nested);
    nested.verifyDevices();
    awaitConsole("Selected devices: 1\n\n[notification] Verify devices\nDevices: 3");

    // An image added under the nested container resolves its compOrd and reports reachable without
    // any update call.
    BDeviceImage nestedImage = new BDeviceImage();
    nestedImage.setCompOrd(BOrd.make("slot:/Drivers/BacnetNetwork/ECY1"));
    nested.add("ECY1", nestedImage);
    assertTrue("an image in a nested container reaches its device", nestedImage.getReachable());
  }

  @Test
  public void debugIsAssignedAndMapsEveryImageToTheFirstDevice() throws Exception
  {
    start();
    BDeviceImage[] images = addImages();

    // assignDebug on the container sets the flag on every image that addImages returned.
    devices.assignDebug(BBoolean.TRUE);
    for (BDeviceImage image : images)
      assertTrue(image.getDebug());

    BDeviceImage ecy3 = image("Floor1$2fECY3");
    ecy3.updateDeviceStatus();
    assertFalse(ecy3.getReachable());
    // Adding the dynamic debug_mapToOneDevice slot to the wizard makes the next update check
    // ECY3's image against the reachable ECY1 instead of its own down device.
    wizard.add("debug_mapToOneDevice", BBoolean.TRUE);
    ecy3.updateDeviceStatus();
    assertTrue("ECY3's image now talks to ECY1", ecy3.getReachable());
  }
}
