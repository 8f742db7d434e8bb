// Stand-in for the host framework's password value, with the encoder that checks a secret
// against it.
package javax.baja.security;

import com.tridium.nre.security.SecretChars;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

public final class BPassword
  extends BSimple
{
  public static final BPassword DEFAULT = make("");

  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  public PasswordEncoder getPasswordEncoder() { return new PasswordEncoder(); }

  public String encodeToString() { return value; }

  public BObject decodeFromString(String s) { return make(s); }

  /** Never shown in clear. */
  public String toString(Context cx) { return "********"; }

  public class PasswordEncoder
  {
    public boolean validate(SecretChars secret) { return secret.asString(false).equals(value); }
  }

  private final String value;
}
