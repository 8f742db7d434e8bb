// Stand-in for the workbench's command artifact (what an undoable command leaves).
package javax.baja.ui;

public interface CommandArtifact
{
}
