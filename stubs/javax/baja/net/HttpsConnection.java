// Stand-in for the host framework's HTTPS client connection: the HTTP connection carried over a
// TLS socket made by the given factory. Certificates and host names are checked only as far as
// that factory's trust managers do.
package javax.baja.net;

import java.io.IOException;
import java.net.Socket;

import javax.baja.naming.BIpHost;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpsConnection extends HttpConnection
{
  public HttpsConnection(BIpHost host, int port, String uri, SSLSocketFactory factory)
  {
    super(host, port, uri);
    this.factory = factory;
  }

  @Override
  protected Socket wrap(Socket plain, String host, int port) throws IOException
  {
    SSLSocket socket = (SSLSocket)factory.createSocket(plain, host, port, true);
    socket.startHandshake();
    return socket;
  }

  private final SSLSocketFactory factory;
}
