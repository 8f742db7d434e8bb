// Stand-in for the workbench's dialogs, on the console: info and error print; open prints the
// content, asks for each editable widget and then for a button (content buttons first).
package javax.baja.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class BDialog
{
  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int YES = 4;
  public static final int NO = 8;

  public static void info(BWidget owner, String title, String message) { System.out.println("[info] " + title + ": " + message); }

  public static void error(BWidget owner, String title, String message) { System.out.println("[error] " + title + ": " + message); }

  public static int open(BWidget owner, String title, BWidget content, int buttons)
  {
    return open(title, content, buttons, null);
  }

  /** The button chosen; buttons inside the content run their command and the dialog asks again. */
  public static int open(String title, BWidget content, int buttons, BButton yes)
  {
    while (true)
    {
      System.out.println("[dialog] " + title);
      content.print(System.out);
      content.ask();
      List<BButton> contentButtons = new ArrayList<>();
      buttons(content, contentButtons);
      StringBuilder choices = new StringBuilder();
      for (BButton b : contentButtons)
        choices.append('[').append(b.getText()).append("] ");
      String[] names = { "ok", yes == null ? "yes" : yes.getText(), "cancel", "no" };
      int[] values = { OK, YES, CANCEL, NO };
      boolean[] offered = new boolean[values.length];
      for (int i = 0; i < values.length; i++)
      {
        offered[i] = (buttons & values[i]) != 0 && (values[i] != YES || yes == null || yes.isEnabled());
        if (offered[i])
          choices.append('[').append(names[i]).append("] ");
      }
      String answer = ask(choices.toString().trim() + " ? ");
      for (int i = 0; i < values.length; i++)
        if (offered[i] && answer.equalsIgnoreCase(names[i]))
          return values[i];
      for (BButton b : contentButtons)
      {
        if (answer.equalsIgnoreCase(b.getText()) && b.isEnabled())
        {
          try { b.getCommand().invoke(); }
          catch (Exception e) { System.out.println("[error] " + e); }
        }
      }
      if (answer.isEmpty())
        return CANCEL;
    }
  }

  private static void buttons(BWidget w, List<BButton> list)
  {
    if (w instanceof BButton && ((BButton)w).getCommand() != null)
      list.add((BButton)w);
    for (BWidget child : w.getChildren(BWidget.class))
      buttons(child, list);
  }

  /** Prints the prompt and reads a line of the console; an empty answer when input has ended. */
  public static String ask(String prompt)
  {
    String line = readLine(prompt);
    return line == null ? "" : line.trim();
  }

  /** Prints the prompt and reads a line of the console, null when input has ended. */
  public static synchronized String readLine(String prompt)
  {
    System.out.print(prompt);
    System.out.flush();
    try
    {
      if (System.in != source)
      {
        source = System.in;
        in = new BufferedReader(new InputStreamReader(source));
      }
      return in.readLine();
    }
    catch (java.io.IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static InputStream source;
  private static BufferedReader in;
}
