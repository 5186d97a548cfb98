/*
 * Marks a store resource as an output; only the type differs.
 */
package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * An output.
 */
public class OutputSDI extends SemanticDataItem {

    public OutputSDI(String uri, String label) {
        super(uri, label);
    }
}
