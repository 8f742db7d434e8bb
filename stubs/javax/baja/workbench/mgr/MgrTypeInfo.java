// Stand-in for the workbench manager's type info: a type the manager can create.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }

  public static MgrTypeInfo[] makeArray(Type... types)
  {
    MgrTypeInfo[] infos = new MgrTypeInfo[types.length];
    for (int i = 0; i < types.length; i++)
      infos[i] = make(types[i]);
    return infos;
  }

  private MgrTypeInfo(Type type) { this.type = type; }

  public BComponent newInstance() throws Exception { return (BComponent)type.getInstance(); }

  private final Type type;
}
