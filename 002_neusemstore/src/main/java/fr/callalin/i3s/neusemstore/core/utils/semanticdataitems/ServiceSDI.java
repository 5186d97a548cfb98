/*
 * Marks a store resource as an invoked service; only the type differs.
 */
package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * An invoked service.
 */
public class ServiceSDI extends SemanticDataItem {

    public ServiceSDI(String uri, String label) {
        super(uri, label);
    }
}
