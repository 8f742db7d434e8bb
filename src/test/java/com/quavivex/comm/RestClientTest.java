/*
 * Tests the REST connection and transaction against a fake HTTP controller on ECY1's address
 * 127.0.0.2. The fake answers a scripted list of statuses and records each request's Authorization
 * and Cookie headers. A test calls fake() after start() and reads through read(), a
 * read-property-multiple on ECY1, then checks the error cause that the transaction returns. The
 * server is created once per test and stopped after it. The https test uses the real controllers
 * instead, and the codec test needs no server.
 */
package com.quavivex.comm;

import com.bcs.v3.ax.server.devices.bacnet.IBcpBacnetDevice;
import com.quavivex.comm.client.PropertyListCodec;
import com.quavivex.comm.client.RestConnection;
import com.quavivex.comm.client.RestTransaction;
import com.quavivex.comm.jobs.BPollJob;
import com.quavivex.rest.framework.ressource.device.shared.bacnetObjects.BacnetPropertyElementDescriptor;
import com.quavivex.rest.server.niagara.BRestService;
import com.sun.net.httpserver.HttpServer;
import host.EcyController;
import host.ExampleStation;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.baja.bacnet.BBacnetAddress;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S18: the REST client against controllers that refuse, fail, hang or are absent; https. */
public class RestClientTest
  extends StationTest
{
  @Test
  public void wrongPasswordIsRetriedOnlyBeforeTheFirstSuccess() throws Exception
  {
    // With one authentication retry, two 401 answers end in Unauthorized after two requests.
    wizard.getSettings().setNbAuthenticationRetries(1);
    start();
    fake(401, 401);
    assertEquals("Unauthorized", read(connection()).getErrorCause());
    assertEquals("one try and one retry", 2, requests.size());

    requests.clear();
    // After a first 200, the same connection no longer retries a 401, so the second read fails
    // after just one more request.
    fake(200, 401);
    RestConnection connection = connection();
    assertFalse(read(connection).isError());
    assertEquals("Unauthorized", read(connection).getErrorCause());
    assertEquals(2, requests.size());
  }

  @Test
  public void sessionCookieIsSentBackWithTheCredentials() throws Exception
  {
    start();
    fake(200, 200);
    read(connection());
    read(connection());
    // The second request carries basic credentials built from ExampleStation's user and password,
    // plus the cookie from the first answer, session=s1.
    String credentials = Base64.getEncoder().encodeToString((ExampleStation.USER + ":" + ExampleStation.PASSWORD).getBytes(StandardCharsets.UTF_8));
    assertEquals("Basic " + credentials, requests.get(1)[0]);
    assertEquals("session=s1; Path=/", requests.get(1)[1]);
  }

  @Test
  public void failuresBecomeTheirErrorCause() throws Exception
  {
    // A 300 ms socket timeout makes the 2000 ms answer delay set below exceed it.
    rest().set(BRestService.socketTimeout, BInteger.make(300));
    start();
    fake(500, 500);
    assertEquals("Internal Server Error", read(connection()).getErrorCause());

    delay = 2000;
    assertEquals("Timeout error", read(connection()).getErrorCause());

    get("slot:/Drivers/BacnetNetwork/ECY1").set(BBacnetDevice.address, BBacnetAddress.make("127.0.0.9"));
    assertEquals("nothing listens there", "Service Unavailable", read(connection()).getErrorCause());
  }

  @Test
  public void aRefusedReadSetsTheImageInError() throws Exception
  {
    start();
    addImages();
    fake(200, 200);
    // An answer element with its error fields set counts as a rejected read even under status 200.
    body = "[{\"type\":\"AnalogValue\",\"instance\":2,\"property\":\"presentValue\",\"value\":\"x\",\"error\":1,\"errorClass\":1,\"errorCode\":31}]";
    BPollJob job = new BPollJob(wizard);

    // The update runnable runs on the test thread, so the image and the job counter can be checked
    // right after.
    image("ECY1").getUpdateRunnable(job, 1).run();

    assertTrue(image("ECY1").getError());
    assertEquals("Property analogValue:2-presentValue  --- x", image("ECY1").getErrorCause());
    assertEquals(1, job.resultErrCount.get());
  }

  @Test
  public void httpsReachesTheController() throws Exception
  {
    // Turns on https at the test's port. The controllers' certificate is not trusted until the
    // trust store properties point at the controller key store.
    rest().set(BRestService.httpsEnabled, BBoolean.TRUE);
    rest().set(BRestService.httpsPort, BInteger.make(port));
    startWithControllers();
    Map<BVariableTemplate, BValue> values = Map.of((BVariableTemplate)devices.getDeviceTemplate().get("temp"), BDouble.make(19.5));
    assertEquals("a certificate the station does not trust", "Service Unavailable", Util.executeWriteTransaction(ecy1(), values, 1, false).getErrorCause());

    // The trust store properties are set only for this block and cleared in finally, so later
    // tests keep the default trust.
    System.setProperty("javax.net.ssl.trustStore", EcyController.keyStoreFile().getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "controller");
    try
    {
      assertFalse(Util.executeWriteTransaction(ecy1(), values, 1, false).isError());

      // Reading back temp returns the 19.5 written just before.
      String answer = read(connection()).getResponseString();
      assertEquals("19.5", PropertyListCodec.decode(answer).getListDecodeResult().getPropertyElements()[0].getValue());
    }
    finally
    {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }

  @Test
  public void propertyListsKeepEachElementApart() throws Exception
  {
    // One descriptor with two instances and two values expands to two property references, and the
    // quotes in the first value must survive JSON escaping.
    BacnetPropertyElementDescriptor twoInstances = new BacnetPropertyElementDescriptor("analogValue", null, new int[] { 1, 2 }, "presentValue", null, -1, -1, new String[] { "say \"hi\"", "1.5" }, false);
    String encoded = PropertyListCodec.encode(new BacnetPropertyElementDescriptor[] { twoInstances }, "raw", 8);
    assertFalse("a comma between the elements", encoded.contains("}{"));
    JSONObject body = (JSONObject)new JSONParser().parse(encoded);
    JSONArray references = (JSONArray)body.get("propertyReferences");
    assertEquals(2, references.size());
    assertEquals("say \"hi\"", ((JSONObject)references.get(0)).get("value"));

    // The second element gives its type and property as numbers, which the decoder leaves as null
    // names.
    String answer = "[{\"type\":\"AnalogValue\",\"instance\":1,\"property\":\"presentValue\",\"value\":1},{\"type\":2,\"instance\":2,\"property\":85,\"value\":2}]";
    BacnetPropertyElementDescriptor numeric = PropertyListCodec.decode(answer).getListDecodeResult().getPropertyElements()[1];
    assertNull(numeric.getObjectType());
    assertNull(numeric.getPropertyName());
  }

  @After
  public void stopFake()
  {
    // fake is set only in tests that called fake(), so stopping it is guarded.
    if (fake != null)
      fake.stop(0);
  }

  private BRestService rest() { return (BRestService)get("slot:/Services/RestService"); }

  private IBcpBacnetDevice ecy1() { return (IBcpBacnetDevice)get("slot:/Drivers/BacnetNetwork/ECY1"); }

  private RestConnection connection() throws Exception { return Util.createConnection(ecy1(), wizard.getSettings(), 1, false); }

  /** A read-property-multiple of temp, through the module's transaction. */
  private TransactionResult read(RestConnection connection)
  {
    String body = "{\"encode\":\"raw\",\"propertyReferences\":[{\"type\":\"analogValue\",\"instance\":2,\"property\":\"presentValue\",\"value\":\"\",\"priority\":-1}]}";
    return new RestTransaction("/protocols/bacnet/local/objects/read-property-multiple", "POST", "", "application/json", "application/json", body, "restTransaction.rpmError")
      .execute(ecy1().asBacnetDevice(), connection);
  }

  /** A controller at ECY1's address answering the given statuses in turn (the last one after). */
  private void fake(int... statuses) throws Exception
  {
    // The status script is replaced on every call, but the server is created only once, so later
    // calls just change the script.
    this.statuses = statuses;
    if (fake != null)
      return;
    fake = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), port), 0);
    fake.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      requests.add(new String[] { exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Cookie") });
      // delay holds each answer back, which is how the timeout case is produced.
      try { Thread.sleep(delay); } catch (InterruptedException e) { return; }
      // The nth request gets the nth status, and any request past the list gets the last one. With
      // (200, 401), the first gets 200 and every later request gets 401.
      int status = this.statuses[Math.min(requests.size(), this.statuses.length) - 1];
      if (status == 200)
        exchange.getResponseHeaders().add("Set-Cookie", "session=s" + requests.size() + "; Path=/");
      // Only OK answers carry the scripted body, and rejected requests get a plain word that is
      // not JSON.
      byte[] bytes = (status == 200 ? body : "refused").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    fake.start();
  }

  private HttpServer fake;
  /**
   * These fields are set on the test thread and read by the server's handler thread, so they are
   * volatile.
   */
  private volatile int[] statuses;
  private volatile int delay;
  private volatile String body = "[]";
  /**
   * Appended by the handler thread and read by the test after each blocking read returns.
   */
  private final List<String[]> requests = new ArrayList<>();
}
