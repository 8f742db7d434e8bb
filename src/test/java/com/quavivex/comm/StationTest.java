/*
 * Gives each JUnit test a fresh example station on a free port, with System.out captured into a
 * buffer where notifications and console dialogs can be read, and the commissioning wizard and its
 * device container looked up. Subclasses then call start or startWithControllers, and addImages to
 * discover devices and drop them as images. After each test the station, if running, and any
 * started controllers are stopped and the standard streams restored.
 */
package com.quavivex.comm;

import host.EcyController;
import host.ExampleStation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the station tests: the example station of the start, the console output (where
 * notifications show) and its controllers, stopped after each test.
 */
public abstract class StationTest
{
  @Before
  public void captureConsole()
  {
    console = new ByteArrayOutputStream();
    // Autoflush, so each println is already in the buffer when awaitConsole polls it.
    System.setOut(new PrintStream(console, true));
    port = freePort();
    station = ExampleStation.build(port);
    wizard = (BProcessingWizard)get("slot:/Drivers/BacnetNetwork/Commissioning");
    devices = wizard.getDevices();
  }

  @After
  public void stopAll()
  {
    if (station.isRunning())
      station.stop();
    controllers.forEach(EcyController::stop);
    System.setOut(stdout);
    System.setIn(stdin);
  }

  protected void start() { station.start(); }

  protected void startWithControllers() throws Exception
  {
    // The controllers go into the list before the station starts, so stopAll stops them even if
    // start throws.
    controllers.addAll(ExampleStation.startControllers(station));
    station.start();
  }

  protected BComponent get(String ord) { return (BComponent)BOrd.make(ord).resolve(station).get(); }

  /** Adds images for the discovered ECY devices, the way the Device Manager's add does. */
  protected BDeviceImage[] addImages() throws Exception
  {
    BJob job = (BJob)get(devices.discover().toString());
    await(job);
    devices.executeDrop(job);
    return devices.getDeviceImages();
  }

  protected BDeviceImage image(String name) { return (BDeviceImage)devices.get(name); }

  protected static void await(BJob job) throws InterruptedException
  {
    // Polls every 100 ms up to 1200 times, about two minutes, before the test fails.
    for (int i = 0; i < 1200 && job.isAlive(); i++)
      Thread.sleep(100);
    if (job.isAlive())
      fail("job still running: " + job.getName());
  }

  /** Waits until the console shows the text; returns the console output. */
  protected String awaitConsole(String text) throws InterruptedException
  {
    // Up to 600 polls of 100 ms, about one minute; the failure message carries the whole console.
    for (int i = 0; i < 600 && !console.toString().contains(text); i++)
      Thread.sleep(100);
    assertTrue("console shows " + text + ":\n" + console, console.toString().contains(text));
    return console.toString();
  }

  protected String console() { return console.toString(); }

  private static int freePort()
  {
    // Port 0 makes the operating system choose a free port, which is read before the socket
    // closes.
    try (ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  protected int port;
  protected BStation station;
  protected BProcessingWizard wizard;
  protected BDeviceContainer devices;
  protected final List<EcyController> controllers = new ArrayList<>();
  private ByteArrayOutputStream console;
  private final PrintStream stdout = System.out;
  private final InputStream stdin = System.in;
}
