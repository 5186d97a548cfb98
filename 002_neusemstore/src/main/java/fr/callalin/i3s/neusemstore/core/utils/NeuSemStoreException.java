package fr.callalin.i3s.neusemstore.core.utils;

/**
 * Failure of the semantic store: a repository or a resource that cannot be reached.
 */
public class NeuSemStoreException extends Exception {

    /**
     * Only a message is kept, so a cause has to be folded into its text.
     */
    public NeuSemStoreException(String message) {
        super(message);
    }
}
