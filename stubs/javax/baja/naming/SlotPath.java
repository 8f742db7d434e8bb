// Stand-in for the host framework's slot path: the names from the station root to a component.
package javax.baja.naming;

public class SlotPath
  implements OrdQuery
{
  public SlotPath(String body) { this.body = body; }

  public String getScheme() { return "slot"; }

  public String getBody() { return body; }

  public String[] getNames()
  {
    String b = body.startsWith("/") ? body.substring(1) : body;
    return b.isEmpty() ? new String[0] : b.split("/");
  }

  public String toString() { return "slot:" + body; }

  /** Letters, '_' and digits after the first character stay; any other character becomes $hh. */
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c < 128 && Character.isLetter(c)) || c == '_' || (i > 0 && c >= '0' && c <= '9'))
        b.append(c);
      else if (c < 256)
        b.append('$').append(String.format("%02x", (int)c));
      else
        b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  private final String body;
}
