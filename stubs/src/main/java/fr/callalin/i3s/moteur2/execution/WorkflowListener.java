/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import java.util.HashMap;

/** Told by the engine of the events of a workflow run. */
public interface WorkflowListener {

    void executionStarted(Workflow workflow, int id, int key);

    void processorRun(Workflow workflow, Processor processor);

    void processorRan(Workflow workflow, Processor processor, int nruns, boolean completed,
                      DataLine line, HashMap<OutputPort, Data> produced);

    void processorFailed(Workflow workflow, Processor processor, int nfailures, boolean completed, String error);

    void processorReceived(Workflow workflow, Processor processor, String port, DataItem item);

    void executionCompleted(Workflow workflow, boolean completed);
}
