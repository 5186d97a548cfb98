/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgraph.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

/** A knowledge base: here a Jena model. */
public class Graph {
    private final Model model = ModelFactory.createDefaultModel();

    public static Graph create() {
        return new Graph();
    }

    public Model getModel() {
        return model;
    }

    public int size() {
        return (int) model.size();
    }
}
