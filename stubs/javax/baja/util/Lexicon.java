// Stand-in for the host framework's lexicon: the module's texts, read from the <module>.lexicon
// resource (properties format, UTF-8). {0}, {1}... take the arguments; a missing key reads as
// the key itself.
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Lexicon
{
  public static Lexicon make(String module) { return lexicons.computeIfAbsent(module, Lexicon::new); }

  private Lexicon(String module)
  {
    try (InputStream in = Lexicon.class.getResourceAsStream("/" + module + ".lexicon"))
    {
      if (in != null)
        texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read lexicon " + module, e);
    }
  }

  public String get(String key) { return getText(key); }

  public String getText(String key) { return texts.getProperty(key, key); }

  public String getText(String key, Object[] args)
  {
    String text = getText(key);
    for (int i = 0; args != null && i < args.length; i++)
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    return text;
  }

  private final Properties texts = new Properties();
  private static final Map<String, Lexicon> lexicons = new ConcurrentHashMap<>();
}
