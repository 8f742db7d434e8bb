// Stand-in for the host framework's local file system: file: paths are paths of this machine.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.space.BSpace;
import javax.baja.sys.BObject;

public class BFileSystem
  extends BSpace
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() {}

  /**
   * Body taken literally; Niagara resolves ^ from station home.
   */
  public File pathToLocalFile(FilePath path) { return new File(path.getBody()); }

  /** The file at that path. */
  public BIFile resolve(FilePath path) { return new LocalFile(pathToLocalFile(path)); }

  static class LocalFile
    extends BObject
    implements BIFile
  {
    LocalFile(File file) { this.file = file; }

    public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

    public OutputStream getOutputStream() throws IOException { return new FileOutputStream(file); }

    private final File file;
  }
}
