// Stand-in for the host framework's type annotations, read by its source generator; only
// NiagaraType is kept at run time, for the agents it names.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

@Repeatable(NiagaraProperties.class)
@Target(ElementType.TYPE)
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue();
  int flags() default 0;
  Facet[] facets() default {};
}
