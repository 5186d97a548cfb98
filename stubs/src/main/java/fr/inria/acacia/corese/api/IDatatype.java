/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.acacia.corese.api;

/**
 * A value bound in an answer. Its toString() is &lt;uri&gt; for a resource and "lexical" for a
 * literal.
 */
public interface IDatatype {

    /** The bare URI or lexical form. */
    String getLabel();
}
