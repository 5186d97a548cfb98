/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.acacia.corese.api;

/** The answer to a query. */
public interface IResults {

    /** RDF/XML for CONSTRUCT and DESCRIBE, SPARQL XML results for SELECT. */
    String toSPARQLResult();
}
