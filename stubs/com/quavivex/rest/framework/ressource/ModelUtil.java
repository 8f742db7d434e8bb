// Stand-in for the REST framework module's model helpers.
package com.quavivex.rest.framework.ressource;

public final class ModelUtil
{
  /** The name with its first character in lower case ("AnalogValue" gives "analogValue"). */
  public static String decapitalize(String name)
  {
    return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }
}
