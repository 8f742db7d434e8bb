// Stand-in for the host framework's HTTP client connection: sends one HTTP/1.1 request over a
// socket and reads the whole response. It follows no redirects, makes no retries and handles no
// cookies or authentication of its own; the caller sets those headers.
package javax.baja.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.naming.BIpHost;

public class HttpConnection
{
  public HttpConnection(BIpHost host, int port, String uri)
  {
    this.host = host.getHostName();
    this.port = port;
    this.uri = uri;
  }

  public void setTimeout(int millis) { timeout = millis; }
  public void setRequestHeader(String name, String value) { requestHeaders.put(name, value); }
  public void setRequestMethod(String method) { this.method = method; }

  // Sends the request for the current method with no body and reads the response.
  public void newRequest(String uri, int contentLength, Object unused) throws IOException
  {
    send(uri, null);
  }

  // Sends a POST with the given body and reads the response.
  public void post(String uri, String contentType, byte[] body) throws IOException
  {
    method = "POST";
    if (contentType != null)
      requestHeaders.put("Content-Type", contentType);
    send(uri, body);
  }

  public int getStatusCode() { return statusCode; }
  public String getStatusMessage() { return statusMessage; }
  public Enumeration getResponseHeaderNames() { return Collections.enumeration(responseHeaders.keySet()); }
  public String getResponseHeader(String name) { return responseHeaders.get(name); }
  public InputStream getInputStream() { return new ByteArrayInputStream(responseBody); }
  public int postComplete() { return statusCode; }
  public int putComplete() { return statusCode; }

  public void close()
  {
    try
    {
      if (socket != null)
        socket.close();
    }
    catch (IOException e)
    {
      /* already closed */
    }
  }

  // Gives the socket the request goes over; https wraps the connected socket.
  protected Socket wrap(Socket plain, String host, int port) throws IOException
  {
    return plain;
  }

  private void send(String uri, byte[] body) throws IOException
  {
    Socket plain = new Socket();
    socket = plain;
    try
    {
      plain.connect(new InetSocketAddress(host, port), timeout);
      plain.setSoTimeout(timeout);
      socket = wrap(plain, host, port);

      StringBuilder head = new StringBuilder();
      head.append(method).append(' ').append(uri != null ? uri : this.uri).append(" HTTP/1.1\r\n");
      head.append("Host: ").append(host).append(':').append(port).append("\r\n");
      head.append("Connection: close\r\n");
      for (Map.Entry<String, String> e : requestHeaders.entrySet())
        head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
      if (body != null || method.equals("POST") || method.equals("PUT"))
        head.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n");
      head.append("\r\n");

      OutputStream out = socket.getOutputStream();
      out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
      if (body != null)
        out.write(body);
      out.flush();
      readResponse(new BufferedInputStream(socket.getInputStream()));
    }
    finally
    {
      close();
    }
  }

  private void readResponse(InputStream in) throws IOException
  {
    // an interim 100 Continue is followed by the final response
    do
    {
      String[] status = readLine(in).split(" ", 3);
      if (status.length < 2 || !status[0].startsWith("HTTP/"))
        throw new IOException("Bad response status line");
      statusCode = Integer.parseInt(status[1]);
      statusMessage = status.length > 2 ? status[2] : Http.codeToPhrase(statusCode);
      responseHeaders.clear();
      for (String line = readLine(in); line.length() > 0; line = readLine(in))
      {
        int colon = line.indexOf(':');
        if (colon > 0)
          responseHeaders.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    while (statusCode == 100);

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String length = responseHeaders.get("Content-Length");
    if (statusCode == 204 || statusCode == 304 || method.equals("HEAD"))
    {
      /* no body */
    }
    else if ("chunked".equalsIgnoreCase(responseHeaders.get("Transfer-Encoding")))
    {
      int size;
      while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0)
      {
        body.write(readBytes(in, size));
        readLine(in);
      }
      while (readLine(in).length() > 0)
      {
        /* skip trailers */
      }
    }
    else if (length != null)
      body.write(readBytes(in, Integer.parseInt(length.trim())));
    else
      in.transferTo(body);
    responseBody = body.toByteArray();
  }

  private static String readLine(InputStream in) throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = in.read()) != '\n')
    {
      if (c < 0)
        throw new EOFException("Connection closed before the end of the response");
      if (c != '\r')
        line.append((char)c);
    }
    return line.toString();
  }

  private static byte[] readBytes(InputStream in, int n) throws IOException
  {
    byte[] bytes = in.readNBytes(n);
    if (bytes.length < n)
      throw new EOFException("Response body cut short");
    return bytes;
  }

  private final String host;
  private final int port;
  private final String uri;
  private String method = "GET";
  private int timeout;
  private Socket socket;
  private final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private int statusCode;
  private String statusMessage = "";
  private byte[] responseBody = new byte[0];
}
