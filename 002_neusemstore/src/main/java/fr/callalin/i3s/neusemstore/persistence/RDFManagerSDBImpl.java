package fr.callalin.i3s.neusemstore.persistence;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sdb.SDBFactory;
import com.hp.hpl.jena.sdb.Store;
import com.hp.hpl.jena.sdb.StoreDesc;
import com.hp.hpl.jena.sdb.sql.JDBC;
import com.hp.hpl.jena.sdb.sql.SDBConnection;
import com.hp.hpl.jena.sdb.store.DatabaseType;
import com.hp.hpl.jena.sdb.store.LayoutType;
import com.hp.hpl.jena.sdb.util.StoreUtils;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.FileUtils;

import fr.callalin.i3s.neusemstore.core.utils.NeuSemStoreException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.jena.atlas.io.IO;
import org.apache.log4j.Logger;

public class RDFManagerSDBImpl implements RDFManager {

    private static Logger logger = Logger.getLogger(RDFManagerSDBImpl.class);
    private Model baseModel;
    private Store store;
    private String login;
    private String password;
    private String connectUrl;
    private ScheduledExecutorService executor;

    /**
     *
     * @param login
     * @param password
     * @param connectUrl
     * @param modelName - i.e someweb.map-model - provides easier querying
     * @throws ConfigurationException
     * @throws NeuSemStoreException
     *
     */
    protected RDFManagerSDBImpl(String login, String password,
            String connectUrl, String modelName)
            throws ConfigurationException, NeuSemStoreException {

        this.login = login;
        this.password = password;
        this.connectUrl = connectUrl;

        // Checked after the fields are set, so a null credential still fails here before any
        // connection attempt is made.
        if (login == null || password == null || connectUrl == null) {
            throw new NeuSemStoreException("Impossible to connect to the semantic repository located at URL " + connectUrl);
        }

        // we open the connection
        reOpenConnection();

        try {
            baseModel = SDBFactory.connectNamedModel(store, modelName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NeuSemStoreException("Impossible to open the model " + modelName + " of the semantic repository located at URL " + connectUrl);
        }
    }

    /**
     *
     * @return JENA SDB Model
     * @see Model
     */
    @Override
    public Model getBaseModel() {
        return baseModel;
    }

    /**
     * Opens the store through a JDBC connection pool and formats it if needed
     */
    private void reOpenConnection() throws NeuSemStoreException {

        try {
            // connection pool mechanism
            ConnectionPool jdbcPool = new ConnectionPool(connectUrl, login, password);
            // The connection taken here only checks that the database answers; the store is built
            // on the second connection taken below.
            jdbcPool.getConnection().close();
            StoreDesc storeDesc = new StoreDesc(LayoutType.LayoutTripleNodesIndex, DatabaseType.MySQL);
            // The MySQL driver must be loaded before the connection is wrapped, matching the MySQL
            // store description.
            JDBC.loadDriverMySQL();
            SDBConnection conn = new SDBConnection(jdbcPool.getConnection());
            store = SDBFactory.connectStore(conn, storeDesc);

            // Tables are created only on first use, so an existing store keeps its data.
            if (!StoreUtils.isFormatted(store)) {
                logger.info("Formatting the store");
                store.getTableFormatter().create();
            }
        } catch (SQLException ex) {
            logger.error("Error while connecting to the RDF store " + connectUrl);
            ex.printStackTrace();
            throw new NeuSemStoreException("Impossible to connect to the semantic repository located at URL " + connectUrl);
        }

        logger.debug("RDF store initialized : " + connectUrl);
    }

    public void closeConnection() {
        // Closes the SDB connection before the store itself.
        store.getConnection().close();
        store.close();
    }

    /**
     *
     * @return a raw JDBC connection
     * @see Connection
     */
    @Override
    public Connection getJdbcConnection() {
        return store.getConnection().getSqlConnection();
    }

    /**
     *
     * @return number of statements in the model
     */
    @Override
    public int countStatements() {
        // Materialises every statement into a list just to count them, so memory grows with the
        // graph.
        return baseModel.listStatements().toList().size();
    }

    /**
     * Insert RDF statements from an input file (RDFXML, RDFN3...)
     *
     * @param fileURI - must represent a local file
     */
    @Override
    public void insert(URI fileURI) {

        Model model = ModelFactory.createDefaultModel();
        InputStream in = FileManager.get().open(fileURI.toString());

        // FileManager returns null rather than throwing when the location cannot be opened.
        if (in == null) {
            throw new IllegalArgumentException("File: " + fileURI + " not found");
        }

        // A null base lets relative URIs in the file resolve against nothing; the syntax is
        // guessed by the reader default (RDF/XML).
        model.read(in, null);
        IO.close(in);
        baseModel.add(model);
    }

    /**
     * Insert RDF statements
     *
     * @param statements
     */
    @Override
    public void insert(List<Statement> statements) {

        baseModel.add(statements);
    }

    /**
     * Insert a read-only model in the base model
     *
     * @param model
     */
    @Override
    public void insert(Model model) {

        baseModel.add(model);
    }

    /**
     * Extract statements into a file
     *
     * @param statements
     * @param fileURI - where to extract
     */
    @Override
    public void extractToFile(List<Statement> statements, URI fileURI) {

        Model model = ModelFactory.createDefaultModel();
        // Writing only proceeds when the URI names a file; otherwise the call just logs and
        // returns.
        if (!FileUtils.isFile(fileURI.toString())) {
            logger.error("unknown file " + fileURI);
        } else {
            try (FileOutputStream fos = new FileOutputStream(new File(fileURI))) {
                model.add(statements);
                model.write(fos, "RDF/XML");
            } catch (IOException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Extract statements into a file
     *
     * @param model
     * @param fileURI - where to extract
     */
    @Override
    public void extractToFile(Model model, URI fileURI) {
        if (!FileUtils.isFile(fileURI.toString())) {
            logger.error("unknown file " + fileURI);
        } else {
            try (FileOutputStream fos = new FileOutputStream(new File(fileURI))) {
                model.write(fos, "RDF/XML");
            } catch (IOException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Extract all statements into a file
     *
     * @param fileURI - where to extract
     */
    @Override
    public void extractToFile(URI fileURI) {
        if (!FileUtils.isFile(fileURI.toString())) {
            logger.error("unknown file " + fileURI);
        } else {
            try (FileOutputStream fos = new FileOutputStream(new File(fileURI))) {
                baseModel.write(fos, "RDF/XML");
            } catch (IOException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Remove a list of statements
     *
     * @param statements
     */
    @Override
    public void remove(List<Statement> statements) {

        // The removal runs as one transaction on the SDB model.
        baseModel.begin();
        baseModel.remove(statements);
        baseModel.commit();
    }

    /**
     * Print all statements in the standard output
     *
     * Should not be used for big mapping file
     */
    @Override
    public void dump() {

        for (Statement s : baseModel.listStatements().toList()) {
            System.out.println(s);
        }
    }

    /**
     * Dump all statement into a RDF/XML file
     *
     * @param outputFile
     */
    @Override
    public void dumpToFile(File outputFile) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            baseModel.write(fos, "RDF/XML");
        } catch (FileNotFoundException ex) {
            logger.error("File " + outputFile.getAbsolutePath() + " not found !");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Remove all statements from the base model
     */
    @Override
    public void reset() {
        baseModel.removeAll();
    }

    /**
     * Check if a resource is present in the base model
     *
     * @param uri
     * @return
     */
    @Override
    public boolean existResource(URI uri) {
        // Only subjects are scanned, so a resource that appears solely as an object is reported
        // absent.
        for (Resource r : baseModel.listSubjects().toList()) {
            if (r.hasURI(uri.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a resource is subject of property
     *
     * @param uri
     * @param namespace
     * @param propertyName
     * @return
     */
    @Override
    public boolean existSubjectOfProperty(URI uri, String namespace, String propertyName) {

        // getProperty creates the property node if needed, so p is never null here.
        Property p = baseModel.getProperty(namespace, propertyName);
        
        logger.info("Searching for " + uri.toString() + " subject of " + p.toString());

        for (Resource r : baseModel.listSubjectsWithProperty(p).toList()) {
            logger.info("search candidates: " + r.getURI());
            if (r.hasURI(uri.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve all statements having the resource as subject or object
     *
     * @param invocURI
     * @return
     */
    @Override
    public List<Statement> retrieveStatemmentsInvolvingResource(String invocURI) {

        ArrayList<Statement> res = new ArrayList<>();

        // getResource creates a resource when absent, so this null branch is not reached in
        // practice.
        Resource inv = baseModel.getResource(invocURI);
        if (inv == null) {
            logger.warn("Resource " + invocURI + " not found in RDF database");
            return res;
        }


        // select all statements having inv as subject
        logger.debug("Select resource with " + inv + " as subject");
        StmtIterator itRes = baseModel.listStatements(new SimpleSelector(inv, null, (RDFNode) null));
        while (itRes.hasNext()) {
            Statement s = itRes.nextStatement();
            res.add(s);
            logger.debug("\t" + s);
        }

        // select all statements having inv as object
        logger.debug("Select resource with " + inv + " as object");

        // A statement whose subject and object are both inv is already listed.
        itRes = baseModel.listStatements(new SimpleSelector(null, null, inv));
        while (itRes.hasNext()) {
            Statement s = itRes.nextStatement();
            if (!s.getSubject().equals(inv)) res.add(s);
            logger.debug("\t" + s);
        }
        return res;
    }

    /**
     *
     * Generates a random {@link URI} with the given <code>prefix</code> and
     * <code>label</code> value.
     *
     * @param prefix for the {@link URI}
     * @param label for the {@link URI}
     * @return {@link URI} generated
     */
    @Override
    public URI genURI(String prefix, String label) {
        String uri = null;
        try {
            UUID id = UUID.randomUUID();
            String idS = id.toString();
            // Example: "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
            // "1b4e28ba2fa111d2883f0016d3cca427".
            idS = idS.replaceAll("-", "");
            uri = prefix + label + "-" + idS;
            return new URI(uri);
        } catch (URISyntaxException ex) {
            logger.error("Impossible to create URI: \n" + uri);
            ex.printStackTrace();
            return null;
        }
    }
}
