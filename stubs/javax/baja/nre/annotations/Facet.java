// Stand-in for the host framework's type annotations, read by its source generator; only
// NiagaraType is kept at run time, for the agents it names.
package javax.baja.nre.annotations;

public @interface Facet
{
  String name();
  String value();
}
