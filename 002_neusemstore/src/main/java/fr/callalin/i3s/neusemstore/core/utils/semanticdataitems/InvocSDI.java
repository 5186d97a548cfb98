package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * An invocation of a service.
 */
public class InvocSDI extends SemanticDataItem {

    /**
     * Adds no state; only the subclass type marks an invocation.
     */
    public InvocSDI(String uri, String label) {
        super(uri, label);
    }
}
