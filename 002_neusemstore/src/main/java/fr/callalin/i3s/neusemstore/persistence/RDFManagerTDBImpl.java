package fr.callalin.i3s.neusemstore.persistence;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sdb.Store;
import com.hp.hpl.jena.tdb.TDBFactory;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.jena.atlas.io.IO;
import org.apache.log4j.Logger;

/**
 * TDB-backed manager; reads take a shared critical section and writes an exclusive one, except
 * writes to file.
 */
public class RDFManagerTDBImpl implements RDFManager {

    private static Logger logger = Logger.getLogger(RDFManagerTDBImpl.class);
    private Model baseModel;
    /**
     * Never assigned in this class.
     */
    private Store store;

    /**
     *
     * @param dirPath
     * @param modelName - i.e someweb.map-model - provides easier querying
     * @throws ConfigurationException
     * @throws NeuSemStoreException
     *
     */
    protected RDFManagerTDBImpl(String dirPath, String modelName) throws ConfigurationException, NeuSemStoreException {


        // Binds the model named modelName inside the TDB dataset in dirPath.
        baseModel = TDBFactory.createNamedModel(modelName, dirPath);

        logger.info("Initialized TDB repository for " + modelName + " in " + dirPath);
    }

    /**
     *
     * @param dirPath
     * @throws ConfigurationException
     * @throws NeuSemStoreException
     *
     */
    protected RDFManagerTDBImpl(String dirPath) throws ConfigurationException, NeuSemStoreException {

 
        baseModel = TDBFactory.createModel(dirPath);
        logger.info("Initialized TDB repository in " + dirPath);
        // Counting at start-up walks the whole directory's default graph once.
        logger.info(countStatements() + " statements registered");
    }

    /**
     * Default TDB settings
     *
     * @throws ConfigurationException
     * @throws NeuSemStoreException
     *
     */
    protected RDFManagerTDBImpl() throws ConfigurationException, NeuSemStoreException {

        // try until we find a directory name that does not exist yet
        boolean created = false;
        // A random name is retried until it does not exist on disk, so two instances never share a
        // fresh directory.
        while (created == false) {
            String dirPath = "JENA-TDB-dir-" + UUID.randomUUID().toString();
            File f = new File(dirPath);
            if (f.exists() == false) {
                baseModel = TDBFactory.createModel(f.getAbsolutePath());
                logger.info("Initialized TDB repository in " + f.getAbsolutePath());
                logger.info(countStatements() + " statements registered");
                created = true;
            }
        }
    }

    @Override
    public Connection getJdbcConnection() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     *
     * @return JENA TDB Model
     * @see Model
     */
    @Override
    public Model getBaseModel() {
        return baseModel;
    }

    /**
     *
     * @return number of statements in the model
     */
    @Override
    public int countStatements() {
        int res = 0;
        // true requests a read lock; the iteration must finish before the lock is released.
        baseModel.enterCriticalSection(true);
        try {
            Iterator it = baseModel.listStatements();
            while (it.hasNext()) {
                it.next();
                res++;
            }
        } finally {
            baseModel.leaveCriticalSection();
        }
        return res;
    }

    /**
     * Insert RDF statements from an input file (RDFXML, RDFN3...)
     *
     * Incremental update
     *
     * @param fileURI - must represent a local file
     */
    @Override
    public void insert(URI fileURI) {

        Model model = ModelFactory.createDefaultModel();
        InputStream in = FileManager.get().open(fileURI.toString());

        if (in == null) {
            throw new IllegalArgumentException("File: " + fileURI + " not found");
        }

        // The file is parsed outside the lock so the write lock is held only for the add.
        model.read(in, null);
        IO.close(in);

        // false requests a write lock, excluding concurrent readers during the add.
        baseModel.enterCriticalSection(false);
        try {
            baseModel.begin();
            baseModel.add(model);
            baseModel.commit();
        } finally {
            baseModel.leaveCriticalSection();
        }
    }

    /**
     * Inserts the given <code>statements</code> in the RDF repository
     *
     * @param statements to be added
     */
    @Override
    public void insert(List<Statement> statements) {
        baseModel.enterCriticalSection(false);
        try {
            baseModel.begin();
            baseModel.add(statements);
            baseModel.commit();
        } finally {
            baseModel.leaveCriticalSection();
        }
    }

    /**
     * Inserts the given <code>model</code> in the RDF repository
     *
     * @param model to be added
     */
    @Override
    public void insert(Model model) {
        baseModel.enterCriticalSection(false);
        try {
            baseModel.begin();
            baseModel.add(model);
            baseModel.commit();
        } finally {
            baseModel.leaveCriticalSection();
        }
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
        baseModel.enterCriticalSection(false);
        try {
            // The transaction sits inside the write lock so no reader sees a partial removal.
            baseModel.begin();
            baseModel.remove(statements);
            baseModel.commit();
        } finally {
            baseModel.leaveCriticalSection();
        }
    }

    /**
     * Print all statements in the standard output
     *
     * Should not be used for large mapping file
     */
    @Override
    public void dump() {
        baseModel.enterCriticalSection(true);
        try {
            Statement s;
            StmtIterator it = baseModel.listStatements();
            while (it.hasNext()) {
                s = it.next();
                System.out.println(s);

            }
        } finally {
            baseModel.leaveCriticalSection();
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
            // The whole base model is written without taking the read lock.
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
        baseModel.enterCriticalSection(false);
        try {
            baseModel.begin();
            baseModel.removeAll();
            baseModel.commit();
        } finally {
            baseModel.leaveCriticalSection();
        }
    }

    /**
     * Check if a resource is present in the base model
     *
     * @param uri
     * @return
     */
    @Override
    public boolean existResource(URI uri) {
        boolean res = false;
        baseModel.enterCriticalSection(true);
        try {
            // Unlike the SDB version the loop does not stop at the first match, scanning all
            // subjects under the read lock.
            for (Resource r : baseModel.listSubjects().toList()) {
                if (r.hasURI(uri.toString())) {
                    res = true;
                }
            }
        } finally {
            baseModel.leaveCriticalSection();
        }
        return res;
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

        boolean res = false;
        baseModel.enterCriticalSection(true);
        try {
            Property p = baseModel.getProperty(namespace, propertyName);

            logger.info("Searching for " + uri.toString() + " subject of " + p.toString());

            for (Resource r : baseModel.listSubjectsWithProperty(p).toList()) {
                logger.info("search candidates: " + r.getURI());
                if (r.hasURI(uri.toString())) {
                    res = true;
                }
            }
        } finally {
            baseModel.leaveCriticalSection();
        }
        return res;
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
        baseModel.enterCriticalSection(true);
        try {


            Resource inv = baseModel.getResource(invocURI);
            if (inv == null) {
                logger.warn("Resource " + invocURI + " not found in RDF database");
                // The return inside try still runs the finally, so the lock is always released.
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

            itRes = baseModel.listStatements(new SimpleSelector(null, null, inv));
            while (itRes.hasNext()) {
                Statement s = itRes.nextStatement();
                if (!s.getSubject().equals(inv)) res.add(s);
                logger.debug("\t" + s);
            }
            return res;
        } finally {
            baseModel.leaveCriticalSection();
        }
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
