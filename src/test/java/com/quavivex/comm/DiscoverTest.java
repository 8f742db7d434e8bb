/*
 * Checks device discovery and the images made from its entries. The first test runs the
 * container's discover job and walks the BImageEntry tree that the job holds as children.
 * Top-level devices and folders sit at the root, each folder's devices are its children and carry
 * their parent path, and other models are left out. The second test relies on addImages() to turn
 * those entries into images. It then checks their names, the debug and reachability flags, and the
 * slots copied from the device template, including their order.
 */
package com.quavivex.comm;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S2 and S3: discovering the ECY devices and adding their images. */
public class DiscoverTest
  extends StationTest
{
  @Test
  public void discoverListsEcyDevicesAndFolders() throws Exception
  {
    start();
    // discover returns an ord to the job, which is resolved through get before waiting for the job
    // to finish.
    BJob job = (BJob)get(devices.discover().toString());
    await(job);

    BImageEntry[] roots = job.getChildren(BImageEntry.class);
    assertEquals(2, roots.length);
    assertEquals("ECY1", roots[0].getCompName());
    assertEquals(BOrd.make("slot:/Drivers/BacnetNetwork/ECY1"), roots[0].getCompOrd());
    // A root-level device has an empty parent path, while those under Floor1 carry the folder
    // name.
    assertEquals("", roots[0].getCompParentPath());
    assertFalse(roots[0].getIsFolder());
    BImageEntry floor = roots[1];
    assertTrue(floor.getIsFolder());
    assertEquals("Floor1", floor.getCompName());
    BImageEntry[] inFloor = floor.getChildren(BImageEntry.class);
    assertEquals(2, inFloor.length);
    assertEquals("ECY2", inFloor[0].getCompName());
    assertEquals("Floor1", inFloor[0].getCompParentPath());
    assertEquals(BOrd.make("slot:/Drivers/BacnetNetwork/Floor1/ECY3"), inFloor[1].getCompOrd());
    assertNull("other models are left out", job.get("Meter1"));
  }

  @Test
  public void droppedEntriesBecomeImagesWithTemplateSlots() throws Exception
  {
    start();
    BDeviceImage[] images = addImages();

    assertEquals(3, images.length);
    assertEquals("ECY1", images[0].getName());
    // The slash in the Floor1/ECY2 path is escaped as $2f in the slot name, while the display name
    // keeps only ECY2.
    assertEquals("Floor1$2fECY2", images[1].getName());
    assertEquals("ECY2", images[1].getDisplayName(null));
    assertEquals("Floor1", images[1].getCompParentPath());
    assertEquals(BOrd.make("slot:/Drivers/BacnetNetwork/Floor1/ECY3"), images[2].getCompOrd());
    assertTrue("the first image gets debug", images[0].getDebug());
    assertFalse(images[1].getDebug());
    assertTrue(images[0].getReachable());
    assertFalse("ECY3 is down", images[2].getReachable());

    BDeviceImage image = images[0];
    // Fresh images hold each slot type's default: 0 for numbers, false for booleans and the
    // default time for the _ts slot.
    assertEquals(BDouble.make(0), image.get("temp"));
    assertEquals(BBoolean.FALSE, image.get("alarm"));
    assertEquals(BAbsTime.DEFAULT, image.get("alarm_ts"));
    assertNull("present-value variables get no time slot", image.get("temp_ts"));
    // cmd is a dynamic enum whose tag at ordinal 2 is start, the ordinal that JobsTest reads back
    // after the start command.
    assertEquals("start", ((BDynamicEnum)image.get("cmd")).getRange().getTag(2));
    assertEquals(BDouble.make(0), image.get("outsideTemp"));
    // The dynamic slots follow the template order, with the external point outsideTemp first and
    // alarm_ts right after its variable.
    assertArrayEquals(new String[] { "outsideTemp", "cmd", "delay", "temp", "alarm", "alarm_ts", "tempSp", "fan" }, dynamicNames(image));
  }

  /**
   * Lists the image's dynamic property names in slot order, for an order-sensitive comparison.
   */
  private static String[] dynamicNames(BDeviceImage image)
  {
    return java.util.Arrays.stream(image.getDynamicPropertiesArray()).map(p -> p.getName()).toArray(String[]::new);
  }
}
