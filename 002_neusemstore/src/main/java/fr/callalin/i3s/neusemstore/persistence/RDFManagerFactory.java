/*
 * Builds RDFManager instances without throwing. Each method wraps one constructor of the SDB or
 * TDB implementation, logs any exception along with the model name or directory, and returns null
 * instead.
 */
package fr.callalin.i3s.neusemstore.persistence;

import org.apache.log4j.Logger;

/**
 * Creates the RDF repositories: named models of the SDB store at a JDBC URL, or TDB directories.
 * A repository that cannot be opened is logged and given as null.
 */
public class RDFManagerFactory {

    private static Logger logger = Logger.getLogger(RDFManagerFactory.class);

    public static RDFManager createSDBExecutionsRepository(String login, String password, String connectUrl) {
        // The three SDB repositories share one database and differ only in the named model they
        // open. Resetting one therefore leaves the others' statements in place, as RDFManagerTest
        // checks.
        return createSDBRepository(login, password, connectUrl, "neusemstore.executions-model");
    }

    public static RDFManager createSDBToolsRepository(String login, String password, String connectUrl) {
        return createSDBRepository(login, password, connectUrl, "neusemstore.tools-model");
    }

    public static RDFManager createSDBResultsRepository(String login, String password, String connectUrl) {
        return createSDBRepository(login, password, connectUrl, "neusemstore.results-model");
    }

    private static RDFManager createSDBRepository(String login, String password, String connectUrl, String modelName) {
        try {
            return new RDFManagerSDBImpl(login, password, connectUrl, modelName);
        } catch (Exception ex) {
            // Any failure, such as a refused login, yields null rather than an exception, so every
            // caller must check the result.
            logger.error("Cannot open the SDB repository " + modelName + " at " + connectUrl, ex);
            return null;
        }
    }

    public static RDFManager createTDBRepository(String dirPath) {
        try {
            return new RDFManagerTDBImpl(dirPath);
        } catch (Exception ex) {
            logger.error("Cannot open the TDB repository in " + dirPath, ex);
            return null;
        }
    }

    public static RDFManager createDefaultTDBRepository() {
        try {
            return new RDFManagerTDBImpl();
        } catch (Exception ex) {
            logger.error("Cannot create a TDB repository", ex);
            return null;
        }
    }
}
