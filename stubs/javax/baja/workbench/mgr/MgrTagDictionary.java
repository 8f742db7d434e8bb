// Stand-in for the workbench manager's tag dictionary (no tags here).
package javax.baja.workbench.mgr;

public class MgrTagDictionary
{
}
