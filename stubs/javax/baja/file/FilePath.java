// Stand-in for the host framework's file path: the body of a file: ord query.
package javax.baja.file;

import javax.baja.naming.OrdQuery;

public class FilePath
  implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }

  public String getBody() { return body; }

  public String toString() { return "file:" + body; }

  private final String body;
}
