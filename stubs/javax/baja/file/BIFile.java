// Stand-in for the host framework's file interface.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFile
{
  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;
}
