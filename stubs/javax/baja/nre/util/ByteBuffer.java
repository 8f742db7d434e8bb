// Stand-in for the host framework's growable byte buffer.
package javax.baja.nre.util;

import java.io.ByteArrayOutputStream;

public class ByteBuffer
{
  public void write(byte[] b) { out.write(b, 0, b.length); }

  public void write(byte[] b, int offset, int length) { out.write(b, offset, length); }

  public byte[] toByteArray() { return out.toByteArray(); }

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
}
