// Stand-in for the host framework's exception for work posted to something not running.
package javax.baja.sys;

public class NotRunningException
  extends RuntimeException
{
  public NotRunningException() {}
}
