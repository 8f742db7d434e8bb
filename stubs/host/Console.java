// The start, and a plain stand-in for the engineering workbench: it builds the example station,
// starts the controller stand-ins and the station, then reads typed lines and does what the
// workbench would do on a click. Notifications print here.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;

public class Console
{
  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
    BStation station = ExampleStation.build(port);
    ExampleStation.startControllers(station);
    station.start();
    Console console = new Console(station);
    System.out.println("Example station started; controllers on 127.0.0.2-3 port " + port + ". Type help.");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = prompt(in); line != null && !line.trim().equals("quit"); line = prompt(in))
    {
      try { console.execute(line.trim()); }
      catch (Exception e) { System.out.println("error: " + e); }
    }
    station.stop();
    System.exit(0);
  }

  public Console(BStation station) { this.station = station; }

  private static String prompt(BufferedReader in) throws Exception
  {
    System.out.print("> ");
    System.out.flush();
    return in.readLine();
  }

  /** Runs one command line. */
  public void execute(String line) throws Exception
  {
    String[] w = line.split("\\s+", 4);
    switch (w[0])
    {
      case "":
        break;
      case "ls":
        list(component(w.length > 1 ? w[1] : "/"));
        break;
      case "set":
        set(component(w[1]), w[2], w.length > 3 ? w[3] : "");
        break;
      case "invoke":
        invoke(component(w[1]), w[2], w.length > 3 ? w[3] : null);
        break;
      default:
        System.out.println(HELP);
    }
  }

  private void list(BComponent c)
  {
    System.out.println(c.getSlotPath() + " (" + c.getType() + ")");
    for (Slot slot : c.getSlots())
    {
      String flags = (Flags.isHidden(c, slot) ? "h" : "") + (Flags.isReadonly(c, slot) ? "r" : "");
      if (slot instanceof Property)
      {
        BValue v = c.get((Property)slot);
        String text = v instanceof BComponent ? "(" + v.getType() + ")" : v.getType() + " " + v.toString(slot.getFacets());
        System.out.println("  " + slot.getName() + (flags.isEmpty() ? "" : " [" + flags + "]") + " = " + text);
      }
      else
      {
        BValue arg = ((Action)slot).getParameterDefault();
        System.out.println("  " + slot.getName() + "(" + (arg == null ? "" : arg.getType()) + ")" + (flags.isEmpty() ? "" : " [" + flags + "]"));
      }
    }
  }

  private void set(BComponent c, String name, String text) throws Exception
  {
    BValue current = c.get(name);
    if (!(current instanceof BSimple))
      throw new IllegalArgumentException("not a simple property: " + name);
    c.set(name, (BValue)((BSimple)current).decodeFromString(text));
  }

  private void invoke(BComponent c, String name, String text) throws Exception
  {
    Action action = c.getAction(name);
    if (action == null)
      throw new IllegalArgumentException("no action " + name);
    BValue arg = null;
    BValue def = action.getParameterDefault();
    if (text != null && def instanceof BSimple)
      arg = (BValue)((BSimple)def).decodeFromString(text);
    else if (text != null)
      arg = text.startsWith("/") || text.startsWith("slot:") ? component(text) : strings(text);
    BValue result = c.invoke(action, arg, null);
    if (result != null)
      System.out.println("-> " + result.toString(null));
  }

  /** A component of string slots from "name=value,value,...", as the cancel action takes. */
  private static BComponent strings(String text)
  {
    BComponent c = new BComponent();
    for (String part : text.split(","))
    {
      int eq = part.indexOf('=');
      c.add(eq < 0 ? null : part.substring(0, eq), BString.make(part.substring(eq + 1)));
    }
    return c;
  }

  BComponent component(String path)
  {
    BObject target = BOrd.make(path.startsWith("/") ? "slot:" + path : path).resolve(station).get();
    if (!(target instanceof BComponent))
      throw new IllegalArgumentException("not a component: " + path);
    return (BComponent)target;
  }

  private static final String HELP = String.join("\n",
    "ls [path]                     list the slots of a component (path: /Drivers/BacnetNetwork/... or slot:/...)",
    "set <path> <property> <value> set a property from its text",
    "invoke <path> <action> [arg]  invoke an action; a component argument is a path, or name=value,value,... strings",
    "quit");

  private final BStation station;
}
