// Stand-in for the host framework's exception whose message is a lexicon text.
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableException
  extends Exception
{
  public LocalizableException(String lexModule, String key, Object[] args, Throwable cause)
  {
    super(Lexicon.make(lexModule).getText(key, args), cause);
  }

  public LocalizableException(String lexModule, String key, Object[] args) { this(lexModule, key, args, null); }

  public LocalizableException(String lexModule, String key, Throwable cause) { this(lexModule, key, null, cause); }

  public LocalizableException(String lexModule, String key) { this(lexModule, key, null, null); }
}
