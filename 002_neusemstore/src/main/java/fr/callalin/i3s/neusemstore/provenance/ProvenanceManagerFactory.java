/*
 * Static factory that builds provenance readers and writers over SDB or TDB storage. Every method
 * first logs, then stores login, password and connectUrl in static fields shared by all calls, so
 * each call overwrites the values of the previous one. It then constructs the object and, for the
 * OPM variants, calls the matching init method. The OPM writer needs the domain ontology to
 * resolve its terms; the OPM reader is built without one.
 */
package fr.callalin.i3s.neusemstore.provenance;

import com.hp.hpl.jena.ontology.OntModel;

import org.apache.log4j.Logger;

/**
 * Return all ProvenanceManager implement in the middleware
 */
public class ProvenanceManagerFactory {

    private static Logger logger = Logger.getLogger(ProvenanceManagerFactory.class);
    private static String login;
    private static String password;
    private static String connectUrl;

    /**
     * The Nlog reader receives all arguments directly in its constructor and needs no separate
     * init call.
     */
    public static ProvenanceReader createNlogProvenanceReader(String login, String password, String connectUrl, final OntModel domainOntology,
                                                              String idScheme) {
        logger.info("creating NlogProvenanceReader");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        return new NlogProvenanceReader(login, password, connectUrl, domainOntology, idScheme);
    }

    public static ProvenanceWriter createNlogProvenanceWriter(String login, String password, String connectUrl, final OntModel domainOntology,
                                                              String idScheme) {
        logger.info("creating NlogProvenanceWriter");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        return new NlogProvenanceWriter(login, password, connectUrl, domainOntology, idScheme);
    }

    /**
     * The reader is built with its no-argument constructor and then connected to SDB with the
     * credentials.
     */
    public static ProvenanceReader createOpmProvenanceSDBReader(String login, String password, String connectUrl, final OntModel domainOntology,
                                                                String idScheme) {
        logger.info("creating OpmProvenanceReader");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        OpmProvenanceReader reader = new OpmProvenanceReader();
        reader.initSDB(login, password, connectUrl);
        return reader;
    }

    /**
     * The TDB reader's init receives both the directory and the credentials.
     */
    public static ProvenanceReader createOpmProvenanceTDBReader(String TDBdir, String login, String password, String connectUrl, final OntModel domainOntology,
                                                                String idScheme) {
        logger.info("creating OpmProvenanceReader");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        OpmProvenanceReader reader = new OpmProvenanceReader();
        reader.initTDB(TDBdir, login, password, connectUrl);
        return reader;
    }
    
    /**
     * Construction resolves the OPM terms from domainOntology, then initSDB connects the writer to
     * the repository.
     */
    public static ProvenanceWriter createOpmProvenanceSDBWriter(String login, String password, String connectUrl, final OntModel domainOntology, String idScheme) {
        logger.info("creating OpmProvenanceWriter");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        OpmProvenanceWriter writer = new OpmProvenanceWriter(domainOntology, idScheme);
        writer.initSDB(login, password, connectUrl);
        return writer;
    }

    /**
     * Only TDBDir reaches the writer's storage setup here.
     */
    public static ProvenanceWriter createOpmProvenanceTDBWriter(String TDBDir, String login, String password, String connectUrl, final OntModel domainOntology, String idScheme) {
        logger.info("creating OpmProvenanceWriter");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        OpmProvenanceWriter writer = new OpmProvenanceWriter(domainOntology, idScheme);
        writer.initTDB(TDBDir);
        return writer;
    }
    
    /**
     * This overload differs from the one above only by lacking the leading TDBDir, so a
     * five-argument call lands here and uses the default TDB repository.
     */
    public static ProvenanceWriter createOpmProvenanceTDBWriter(String login, String password, String connectUrl, final OntModel domainOntology, String idScheme) {
        logger.info("creating OpmProvenanceWriter");
        ProvenanceManagerFactory.login = login;
        ProvenanceManagerFactory.password = password;
        ProvenanceManagerFactory.connectUrl = connectUrl;
        OpmProvenanceWriter writer = new OpmProvenanceWriter(domainOntology, idScheme);
        writer.initTDB();
        return writer;
    }
}
