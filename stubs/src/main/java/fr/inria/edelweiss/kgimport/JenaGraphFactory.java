/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgimport;

import com.hp.hpl.jena.rdf.model.Model;
import fr.inria.edelweiss.kgraph.core.Graph;

/** Copies Jena statements into a knowledge base. */
public class JenaGraphFactory {

    public static void updateGraph(Model model, Graph graph) {
        graph.getModel().add(model);
    }
}
