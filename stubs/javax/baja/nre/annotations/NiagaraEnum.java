// Stand-in for the host framework's type annotations, read by its source generator; only
// NiagaraType is kept at run time, for the agents it names.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NiagaraEnum
{
  Range[] range();
}
