// Stand-in for the host framework's system entry points: types, the running station, its
// steady state and its services.
package javax.baja.sys;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sys
{
  public static Type loadType(Class<?> cls) { return types.computeIfAbsent(cls, Type::new); }

  /** The running station, null until one is started. */
  public static BStation getStation() { return station; }

  public static boolean atSteadyState() { return steady; }

  /** The first service of the station's Services folder of that type; throws when there is none. */
  public static BComponent getService(Type type)
  {
    BStation s = station;
    if (s != null)
    {
      for (BComponent service : s.getServices().getChildren(BComponent.class))
        if (service.getType().is(type))
          return service;
    }
    throw new ServiceNotFoundException(type.getTypeName());
  }

  public static File getNiagaraUserHome() { return new File(System.getProperty("user.home")); }

  public static class ServiceNotFoundException
    extends RuntimeException
  {
    ServiceNotFoundException(String type) { super("Service not found: " + type); }
  }

  static volatile BStation station;
  static volatile boolean steady;
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
}
