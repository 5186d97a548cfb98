/*
 * Marks a store resource as an input; only the type differs.
 */
package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * An input.
 */
public class InputSDI extends SemanticDataItem {

    public InputSDI(String uri, String label) {
        super(uri, label);
    }
}
