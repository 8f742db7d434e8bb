// Stand-in for the host framework's call context: facets are passed where a context is expected.
package javax.baja.sys;

/**
 * This stub declares no methods, unlike the framework's Context, which gives facets, user and
 * language.
 */
public interface Context
{
}
