// Stand-in for the host framework's ord: a '|'-separated list of scheme:body queries that
// resolves to an object. "station:" and "slot:/path" resolve in the running station,
// "local:|file:/path" to a file of this machine.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * Ords here resolve only station:, local:, file: and slot: queries; any other scheme throws
 * UnresolvedException, including the ip:, fox: and h: queries that the framework's real ords
 * resolve.
 */
public final class BOrd
  extends BSimple
{
  public static final BOrd DEFAULT = new BOrd("");
  public static final BOrd NULL = new BOrd("null");

  public static BOrd make(String s) { return new BOrd(s); }

  private BOrd(String s) { this.s = s; }

  public OrdQuery[] parse()
  {
    List<OrdQuery> list = new ArrayList<>();
    for (String q : s.split("\\|"))
    {
      int colon = q.indexOf(':');
      String scheme = q.substring(0, Math.max(colon, 0));
      String body = q.substring(colon + 1);
      list.add(scheme.equals("slot") ? new SlotPath(body) : scheme.equals("file") ? new FilePath(body) : new Query(scheme, body));
    }
    return list.toArray(new OrdQuery[0]);
  }

  public OrdTarget resolve() { return resolve(Sys.getStation()); }

  /** Resolves each query in turn, starting from the base object. */
  public OrdTarget resolve(BObject base)
  {
    BObject target = base;
    for (OrdQuery q : parse())
    {
      if (q.getScheme().equals("station"))
        target = Sys.getStation();
      else if (q.getScheme().equals("local"))
        target = BFileSystem.INSTANCE;
      else if (q instanceof FilePath)
        target = (BObject)BFileSystem.INSTANCE.resolve((FilePath)q);
      else if (q instanceof SlotPath)
        target = resolveSlots(target, (SlotPath)q);
      else
        throw new UnresolvedException(this);
      if (target == null)
        throw new UnresolvedException(this);
    }
    return new OrdTarget(target);
  }

  private BObject resolveSlots(BObject base, SlotPath path)
  {
    BComponent c = base instanceof BComponent ? (BComponent)base : Sys.getStation();
    if (c == null)
      return null;
    if (path.getBody().startsWith("/"))
      while (c.getParent() != null)
        c = c.getParent();
    for (String name : path.getNames())
    {
      BObject child = c.get(name);
      if (!(child instanceof BComponent))
        return null;
      c = (BComponent)child;
    }
    return c;
  }

  /** The ord without its session part. */
  public BOrd relativizeToSession() { return s.startsWith("station:|") ? make(s.substring(9)) : this; }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString(Context cx) { return s; }

  public static class UnresolvedException
    extends RuntimeException
  {
    UnresolvedException(BOrd ord) { super("Cannot resolve " + ord); }
  }

  private static class Query
    implements OrdQuery
  {
    Query(String scheme, String body)
    {
      this.scheme = scheme;
      this.body = body;
    }

    public String getScheme() { return scheme; }

    public String getBody() { return body; }

    private final String scheme;
    private final String body;
  }

  private final String s;
}
