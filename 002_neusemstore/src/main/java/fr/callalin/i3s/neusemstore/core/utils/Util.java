/*
 * Helpers for the OPM ontology and for class-path resources. createJenaOPMOntology loads the
 * ontology bundled on the class path into an in-memory Jena model. The three retrieve methods look
 * up a class, object property or datatype property in such a model by local name, through one
 * shared search that returns null when nothing matches. extractResourceDir copies the files
 * directly inside a class-path folder, whether that folder lies in a directory or in a jar, into a
 * new temporary directory and returns its path.
 */
package fr.callalin.i3s.neusemstore.core.utils;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Ontology and resource helpers.
 */
public class Util {

    private static Logger logger = Logger.getLogger(Util.class);

    /** The OPM ontology shipped with the library. */
    private static final String OPM_ONTOLOGY = "opm/opm.owl";

    /**
     * @return the OPM ontology, read from the class path
     */
    public static OntModel createJenaOPMOntology() {
        // OWL_MEM keeps the model in memory with no reasoner, so the listings below give only the
        // terms the file asserts.
        OntModel opm = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        InputStream in = Util.class.getClassLoader().getResourceAsStream(OPM_ONTOLOGY);
        opm.read(in, null);
        return opm;
    }

    public static OntClass retrieveClass(OntModel ontology, String localName) {
        return find(ontology.listClasses(), localName);
    }

    public static ObjectProperty retrieveObjectProperty(OntModel ontology, String localName) {
        return find(ontology.listObjectProperties(), localName);
    }

    public static DatatypeProperty retrieveDataProperty(OntModel ontology, String localName) {
        return find(ontology.listDatatypeProperties(), localName);
    }

    /** The term of that local name, or null when the ontology has none. */
    private static <T extends OntResource> T find(ExtendedIterator<T> terms, String localName) {
        // The finally closes the iterator on every exit, including the early return on a match.
        try {
            while (terms.hasNext()) {
                T t = terms.next();
                // isURIResource skips anonymous terms, which have no local name to compare. The
                // first match wins, so two terms with one local name in different namespaces give
                // whichever the iterator lists first.
                if (t.isURIResource() && localName.equals(t.getLocalName())) {
                    return t;
                }
            }
        } finally {
            terms.close();
        }
        // Reached only when nothing matched, so callers get null and must check for it.
        logger.error("No term " + localName + " in the ontology");
        return null;
    }

    /**
     * Copies a class-path folder of resources, from a folder or from inside a jar, into a new
     * temporary folder.
     *
     * @param path the folder in the class path
     * @param deleteOnExit whether the copy goes when the program ends
     * @return the path of the copy
     */
    public static String extractResourceDir(String path, boolean deleteOnExit) throws NeuSemStoreException {
        // Class-path resource names always use '/', so a path built with File.separator, such as
        // 'vip\rules' on Windows, becomes 'vip/rules'.
        String folder = path.replace(File.separatorChar, '/');
        URL url = Util.class.getClassLoader().getResource(folder);
        if (url == null) {
            throw new NeuSemStoreException("No resource folder " + folder + " in the class path");
        }
        try {
            // Each call gets a fresh directory, so two calls never share copied files.
            Path dir = Files.createTempDirectory("neusemstore-");
            // A folder inside a jar has no File to list, so the jar's entries are scanned instead.
            if (url.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                // The folder's entry name, e.g. 'descriptors', plus a slash gives the prefix
                // 'descriptors/' that every entry inside it starts with.
                String prefix = ((JarURLConnection) url.openConnection()).getEntryName() + "/";
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    JarEntry entry = e.nextElement();
                    String name = entry.getName();
                    // Keeps direct files only. 'descriptors/a.rdf' passes, 'descriptors/' is a
                    // directory entry, and 'descriptors/nested/c.rq' has another slash after the
                    // prefix, so subfolders are not copied.
                    if (name.startsWith(prefix) && !entry.isDirectory() && name.indexOf('/', prefix.length()) < 0) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            // The part of the name after the prefix becomes the file name in the
                            // copy.
                            Files.copy(in, dir.resolve(name.substring(prefix.length())));
                        }
                    }
                }
            } else {
                // Any other protocol is read as the file: URL of a directory; only plain files are
                // copied and subfolders are skipped, as in the jar branch.
                File[] files = new File(url.toURI()).listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        Files.copy(f.toPath(), dir.resolve(f.getName()));
                    }
                }
            }
            if (deleteOnExit) {
                // The directory is registered before its files. The JVM deletes in reverse order
                // of registration, so the files go first and the directory is empty when its turn
                // comes.
                dir.toFile().deleteOnExit();
                for (File f : dir.toFile().listFiles()) {
                    f.deleteOnExit();
                }
            }
            return dir.toString();
        } catch (IOException | URISyntaxException ex) {
            // Both I/O and URI failures surface as the store's checked exception, keeping only the
            // cause's message.
            throw new NeuSemStoreException("Cannot copy the resource folder " + folder + ": " + ex.getMessage());
        }
    }
}
