package fr.callalin.i3s.neusemstore.persistence.queryer;

import java.util.List;

/**
 * Runs queries over a repository.
 */
public interface Queryer {

    /**
     * @return the values of the variable var ("?x") in the answers to the query
     */
    List<String> querySingleVar(String query, String var);
}
