// The start, and a plain stand-in for the engineering workbench: it builds the example station,
// starts the controller stand-ins and the station, then reads typed lines and does what the
// workbench would do on a click. Notifications, dialogs and views print here. A component's
// views and menus are the agents registered for its type, found the way the host finds any
// module type: from the modules' type declarations (module-include.xml) and their annotations.
package host;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tridium.workbench.nav.BComponentMenuAgent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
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
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.workbench.mgr.MgrController.IMgrCommand;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
    for (String line = BDialog.readLine("> "); line != null && !line.trim().equals("quit"); line = BDialog.readLine("> "))
    {
      try { console.execute(line.trim()); }
      catch (Exception e) { System.out.println("error: " + e); }
    }
    station.stop();
    System.exit(0);
  }

  public Console(BStation station) throws Exception
  {
    this.station = station;
    loadTypes();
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
      case "view":
        view(component(w[1]));
        break;
      case "table":
        view().getModel().getTable().print(System.out);
        break;
      case "learn":
        view().getLearn().print(System.out);
        break;
      case "highlight":
        highlight(line.split("\\s+"));
        break;
      case "commands":
        for (IMgrCommand c : view().getController().getCommands())
          if (c.getFlags() != 0)
            System.out.println("  " + c.getLabel() + (c.isEnabled() ? "" : " (disabled)"));
        break;
      case "cmd":
        command(line.substring(4).trim());
        break;
      case "drop":
        drop(line.split("\\s+"));
        break;
      case "menu":
        menu(component(w[1]), line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : null);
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

////////////////////////////////////////////////////////////////
// Workbench
////////////////////////////////////////////////////////////////

  /** Opens the component's view: the view agent of its type, loaded with it and started. */
  private void view(BComponent c) throws Exception
  {
    for (Class<?> agent : agents(c))
    {
      if (BFolderManager.class.isAssignableFrom(agent))
      {
        if (view != null)
          view.stopTree();
        view = (BFolderManager)Sys.loadType(agent).getInstance();
        view.doLoadValue(c, null);
        view.startTree();
        System.out.println("view " + view.getType() + " on " + c.getSlotPath());
        view.getModel().getTable().print(System.out);
        return;
      }
    }
    throw new IllegalArgumentException("no view for " + c.getType());
  }

  private BFolderManager view()
  {
    if (view == null)
      throw new IllegalStateException("no view open: view <path>");
    return view;
  }

  /** highlight [learn] <row>...: highlights rows of the table or of the learn table. */
  private void highlight(String[] words)
  {
    boolean learn = words.length > 1 && words[1].equals("learn");
    int[] rows = new int[words.length - (learn ? 2 : 1)];
    for (int i = 0; i < rows.length; i++)
      rows[i] = Integer.parseInt(words[i + words.length - rows.length]);
    if (learn)
    {
      view().getLearn().getSelection().select(rows);
      view().getLearn().print(System.out);
    }
    else
    {
      view().getModel().getTable().getSelection().select(rows);
      view().getController().updateCommands();
      view().getModel().getTable().print(System.out);
    }
  }

  private void command(String label) throws Exception
  {
    for (IMgrCommand c : view().getController().getCommands())
    {
      if (c.getFlags() != 0 && c.getLabel().equalsIgnoreCase(label))
      {
        c.invoke();
        return;
      }
    }
    throw new IllegalArgumentException("no command " + label);
  }

  /** drop <path>...: drops the components on the view, as dragged from the station. */
  private void drop(String[] words) throws Exception
  {
    BObject[] values = new BObject[words.length - 1];
    for (int i = 1; i < words.length; i++)
      values[i - 1] = component(words[i]);
    view().getController().drop(view().getModel().getTable(), new TransferContext(new Mark(values)));
  }

  /** Lists the component's menu (from the menu agents of its type), or runs the named item. */
  private void menu(BComponent c, String item) throws Exception
  {
    BWidget owner = view != null ? view : new BWidget();
    for (Class<?> agent : agents(c))
    {
      if (!BComponentMenuAgent.class.isAssignableFrom(agent))
        continue;
      BMenu menu = ((BComponentMenuAgent)Sys.loadType(agent).getInstance()).doMakeMenu(owner, c, null);
      if (item == null)
        menu.print(System.out);
      for (Command command : menu.getCommands())
      {
        if (command.getLabel().equalsIgnoreCase(item))
        {
          command.invoke();
          return;
        }
      }
    }
    if (item != null)
      throw new IllegalArgumentException("no menu item " + item);
  }

  /** The agent classes registered on the component's type or its supertypes. */
  private List<Class<?>> agents(BComponent c)
  {
    List<Class<?>> list = new ArrayList<>();
    for (Class<?> cls = c.getClass(); cls != null; cls = cls.getSuperclass())
      list.addAll(agents.getOrDefault(typeSpecs.get(cls), new ArrayList<>()));
    return list;
  }

  /** Reads each module's type declarations: type specs, and the agents their classes declare. */
  private void loadTypes() throws Exception
  {
    Enumeration<URL> modules = getClass().getClassLoader().getResources("module-include.xml");
    while (modules.hasMoreElements())
    {
      Element module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(modules.nextElement().openStream()).getDocumentElement();
      NodeList types = module.getElementsByTagName("type");
      for (int i = 0; i < types.getLength(); i++)
      {
        Element type = (Element)types.item(i);
        Class<?> cls = Class.forName(type.getAttribute("class"));
        typeSpecs.put(cls, module.getAttribute("name") + ":" + type.getAttribute("name"));
        NiagaraType declared = cls.getAnnotation(NiagaraType.class);
        for (AgentOn on : declared == null ? new AgentOn[0] : declared.agent())
          for (String spec : on.types())
            agents.computeIfAbsent(spec, k -> new ArrayList<>()).add(cls);
      }
    }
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
    "view <path>                   open the component's view (the Device Manager on a device container)",
    "table | learn                 print the view's table | its learn (discovery) table",
    "highlight [learn] <row>...    highlight rows of the table | of the learn table",
    "commands | cmd <label>        list | run the view's commands (Discover, Add, Run, ...)",
    "drop <path>...                drop components on the view",
    "menu <path> [item]            list | run the component's menu items",
    "quit");

  private final BStation station;
  private final Map<Class<?>, String> typeSpecs = new HashMap<>();
  private final Map<String, List<Class<?>>> agents = new HashMap<>();
  private BFolderManager view;
}
