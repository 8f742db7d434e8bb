// Stand-in for the host framework's future of asynchronous work.
package javax.baja.util;

public interface IFuture
{
}
