/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.acacia.corese.exceptions;

/** A query could not be read or run. */
public class EngineException extends Exception {

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
