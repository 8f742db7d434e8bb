// Stand-in for an ECY controller's REST API: a small HTTP(S) server with basic authentication,
// a table of analog, binary and multi-state value objects, write-/read-property-multiple and the
// trend log of each object's present value.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class EcyController
{
  public EcyController(String address, int port, boolean https, String userName, String password)
  {
    this.address = address;
    this.port = port;
    this.https = https;
    this.authorization = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  // Binds address:port (a loopback address such as 127.0.0.2) and starts answering.
  public void start() throws Exception
  {
    InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(address), port);
    if (https)
    {
      HttpsServer httpsServer = HttpsServer.create(socketAddress, 0);
      httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
      server = httpsServer;
    }
    else
      server = HttpServer.create(socketAddress, 0);
    executor = Executors.newCachedThreadPool();
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop()
  {
    if (server != null)
      server.stop(0);
    if (executor != null)
      executor.shutdownNow();
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    byte[] request = exchange.getRequestBody().readAllBytes();
    if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
    {
      exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ECY\"");
      reply(exchange, 401, "text/plain", "Unauthorized");
      return;
    }
    exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");

    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    Matcher trend = TREND.matcher(path);
    try
    {
      if (method.equals("POST") && path.equals(OBJECTS + "write-property-multiple"))
        reply(exchange, 200, "application/json", propertyMultiple(request, true));
      else if (method.equals("POST") && path.equals(OBJECTS + "read-property-multiple"))
        reply(exchange, 200, "application/json", propertyMultiple(request, false));
      else if (method.equals("GET") && trend.matches())
        reply(exchange, 200, "application/json", trend(URI_TYPES.get(trend.group(1)) + ":" + Long.parseLong(trend.group(2)), exchange.getRequestURI().getQuery()));
      else
        reply(exchange, 404, "text/plain", "Not Found");
    }
    catch (ParseException | RuntimeException e)
    {
      reply(exchange, 400, "text/plain", "Bad Request");
    }
  }

  // Writes (or reads) the present value of each property reference; answers one element per reference.
  @SuppressWarnings("unchecked")
  private String propertyMultiple(byte[] request, boolean write) throws ParseException
  {
    JSONObject root = (JSONObject)new JSONParser().parse(new String(request, StandardCharsets.UTF_8));
    JSONArray answer = new JSONArray();
    synchronized (table)
    {
      for (Object element : (JSONArray)root.get("propertyReferences"))
      {
        JSONObject reference = (JSONObject)element;
        String type = (String)reference.get("type");
        long instance = ((Number)reference.get("instance")).longValue();
        String key = type + ":" + instance;
        JSONObject result = new JSONObject();
        result.put("type", type);
        result.put("instance", instance);
        result.put("property", reference.get("property"));
        // This stub answers every instance number of the three known types and reads one that was
        // never written as its type's default. A BACnet device answers a read of an object it does
        // not hold with error class object and code unknown-object. Here that error comes only for
        // an unknown type.
        if (!DEFAULTS.containsKey(type))
          refuse(result, reference, 1, 31);        // object, unknown-object
        else if (!write)
          result.put("value", toJson(type, table.getOrDefault(key, DEFAULTS.get(type)), false));
        else
        {
          Object value = parse(type, String.valueOf(reference.get("value")));
          if (value == null)
            refuse(result, reference, 2, 37);      // property, value-out-of-range
          else
          {
            table.put(key, value);
            trends.computeIfAbsent(key, k -> new ArrayList<>()).add(new Object[] { System.currentTimeMillis(), value });
            result.put("value", toJson(type, value, false));
          }
        }
        answer.add(result);
      }
    }
    return answer.toJSONString();
  }

  @SuppressWarnings("unchecked")
  private static void refuse(JSONObject result, JSONObject reference, int errorClass, int errorCode)
  {
    result.put("value", reference.get("value"));
    result.put("error", 1);
    result.put("errorClass", errorClass);
    result.put("errorCode", errorCode);
  }

  // The object's trend records, oldest first unless descending=true, at most limit of them.
  @SuppressWarnings("unchecked")
  private String trend(String key, String query)
  {
    int limit = Integer.MAX_VALUE;
    boolean descending = false;
    for (String parameter : query == null ? new String[0] : query.split("&"))
    {
      if (parameter.startsWith("limit="))
        limit = Integer.parseInt(parameter.substring(6));
      else if (parameter.startsWith("descending="))
        descending = Boolean.parseBoolean(parameter.substring(11));
    }
    JSONArray answer = new JSONArray();
    synchronized (table)
    {
      List<Object[]> records = trends.getOrDefault(key, new ArrayList<>());
      String type = key.substring(0, key.indexOf(':'));
      for (int i = 0; i < records.size() && answer.size() < limit; i++)
      {
        Object[] record = records.get(descending ? records.size() - 1 - i : i);
        JSONObject json = new JSONObject();
        json.put("timeStamp", record[0]);
        json.put("value", toJson(type, record[1], true));
        answer.add(json);
      }
    }
    return answer.toJSONString();
  }

  // The stored form of a written value, or null when it does not fit the object type.
  private static Object parse(String type, String value)
  {
    try
    {
      switch (type)
      {
        case "analogValue":
          double number = Double.parseDouble(value);
          return Double.isFinite(number) ? number : null;
        case "binaryValue":
          return value.equalsIgnoreCase("active") ? Boolean.TRUE : value.equalsIgnoreCase("inactive") ? Boolean.FALSE : null;
        default:
          long state = Long.parseLong(value.trim());
          // This stub stores any state of 1 or more, because its objects keep no number-of-states.
          // A BACnet multi-state value object accepts only states from 1 up to its
          // number-of-states and answers a higher state with value-out-of-range.
          return state >= 1 ? state : null;
      }
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  private static Object toJson(String type, Object value, boolean inTrend)
  {
    if (!(value instanceof Boolean))
      return value;
    return inTrend ? ((Boolean)value ? 1 : 0) : ((Boolean)value ? "active" : "inactive");
  }

  private static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }

  /** The keystore of that key once a controller has started over https: a station's trust store for them. */
  public static File keyStoreFile() { return keyStoreFile; }

  // A self-signed key made once per JVM by the JDK's keytool into a temporary PKCS12 keystore.
  private static synchronized SSLContext sslContext() throws Exception
  {
    if (sslContext == null)
    {
      File dir = Files.createTempDirectory("ecy-controller").toFile();
      keyStoreFile = new File(dir, "controller.p12");
      dir.deleteOnExit();
      keyStoreFile.deleteOnExit();
      String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
      Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "controller", "-keyalg", "RSA", "-keysize", "2048",
          "-validity", "3650", "-dname", "CN=ECY controller", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
          "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0)
        throw new IOException("keytool failed: " + output);
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keyStoreFile))
      {
        keyStore.load(in, KEY_PASSWORD.toCharArray());
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keyStore, KEY_PASSWORD.toCharArray());
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers.getKeyManagers(), null, null);
      sslContext = context;
    }
    return sslContext;
  }

  private static final String OBJECTS = "/api/rest/v1/protocols/bacnet/local/objects/";
  private static final Pattern TREND = Pattern.compile(Pattern.quote(OBJECTS) + "(analog-value|binary-value|multi-state-value)/(\\d+)/trend");
  private static final Map<String, String> URI_TYPES = Map.of("analog-value", "analogValue", "binary-value", "binaryValue", "multi-state-value", "multiStateValue");
  private static final Map<String, Object> DEFAULTS = Map.of("analogValue", 0.0, "binaryValue", Boolean.FALSE, "multiStateValue", 1L);
  private static final String KEY_PASSWORD = "controller";
  private static SSLContext sslContext;
  private static File keyStoreFile;

  private final String address;
  private final int port;
  private final boolean https;
  private final String authorization;
  private final Map<String, Object> table = new HashMap<>();
  private final Map<String, List<Object[]>> trends = new HashMap<>();
  private HttpServer server;
  private ExecutorService executor;
}
