/*
 * Builds Corese queryers over a repository; the two-argument form also loads a tools descriptions
 * file, and the one-argument form passes none.
 */
package fr.callalin.i3s.neusemstore.persistence.queryer;

import fr.callalin.i3s.neusemstore.persistence.RDFManager;

import java.io.File;

/**
 * Creates the queryers over the repositories.
 */
public class QueryerFactory {

    public static Queryer createCoreseQueryer(RDFManager rdfManager) {
        return new CoreseQueryer(rdfManager, null);
    }

    public static Queryer createCoreseQueryer(RDFManager rdfManager, File toolsDescriptions) {
        return new CoreseQueryer(rdfManager, toolsDescriptions);
    }
}
