/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgtool.load;

import com.hp.hpl.jena.util.FileManager;
import fr.inria.edelweiss.kgraph.core.Graph;

/** Loads RDF files into a knowledge base. */
public class Load {
    private final Graph graph;

    private Load(Graph graph) {
        this.graph = graph;
    }

    public static Load create(Graph graph) {
        return new Load(graph);
    }

    /** Reads an RDF file, its syntax guessed from its name. */
    public void load(String path) {
        FileManager.get().readModel(graph.getModel(), path);
    }
}
