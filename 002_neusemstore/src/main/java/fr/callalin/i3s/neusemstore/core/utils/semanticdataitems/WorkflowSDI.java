/*
 * Marks a store resource as a workflow run; only the type differs.
 */
package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * A workflow run.
 */
public class WorkflowSDI extends SemanticDataItem {

    public WorkflowSDI(String uri, String label) {
        super(uri, label);
    }
}
