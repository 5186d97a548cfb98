/*
 * Marks a store resource as data; only the type differs.
 */
package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * A piece of data.
 */
public class DataSDI extends SemanticDataItem {

    public DataSDI(String uri, String label) {
        super(uri, label);
    }
}
