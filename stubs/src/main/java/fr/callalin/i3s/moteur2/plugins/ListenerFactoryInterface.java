/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;

/** A plug-in that gives the engine a listener for each workflow run. */
public interface ListenerFactoryInterface {

    WorkflowListener createWorkflowListner(Workflow workflow) throws PluginException;
}
