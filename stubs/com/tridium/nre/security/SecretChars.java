// Stand-in for the host framework's secret character holder.
package com.tridium.nre.security;

public final class SecretChars
{
  public static SecretChars fromString(String s) { return new SecretChars(s.toCharArray()); }

  private SecretChars(char[] chars) { this.chars = chars; }

  public String asString(boolean clear) { return new String(chars); }

  private final char[] chars;
}
