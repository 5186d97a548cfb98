/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.acacia.corese.api;

import fr.inria.acacia.corese.exceptions.EngineException;

/** Answers SPARQL queries over a knowledge base. */
public interface IEngine {

    IResults SPARQLQuery(String query) throws EngineException;
}
