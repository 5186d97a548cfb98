package fr.callalin.i3s.neusemstore.persistence;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.util.List;

/**
 * Storage-neutral access to one RDF graph; SDB and TDB implementations share every operation
 * except getJdbcConnection, which only SDB supports.
 */
public interface RDFManager {

    /**
     * Access the base model used to build the RDF graph
     *
     * @return the root Model
     * @see com.hp.hpl.jena.rdf.model.Model
     */
    Model getBaseModel();

    /**
     * Access the underlying connection to the RDF repository
     *
     * @return a JDBC connection
     * @see java.sql.Connection
     */
    Connection getJdbcConnection();

    int countStatements();

    void insert(URI fileURI);

    void insert(List<Statement> statements);

    void insert(Model model);

    void extractToFile(List<Statement> statements, URI fileURI);

    void extractToFile(Model model, URI fileURI);

    void extractToFile(URI fileURI);

    void remove(List<Statement> statements);

    void dump();

    void dumpToFile(File outputFile);

    void reset();

    boolean existResource(URI uri);

    boolean existSubjectOfProperty(URI uri, String namespace, String propertyName);

    List<Statement> retrieveStatemmentsInvolvingResource(String invocURI);

    /**
     * Result is prefix + label + "-" + a 32-hex-digit UUID with dashes removed; null when the
     * concatenation is not a valid URI.
     */
    URI genURI(String prefix, String label);
}
