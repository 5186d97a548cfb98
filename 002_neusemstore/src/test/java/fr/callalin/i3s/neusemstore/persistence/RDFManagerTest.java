/*
 * Runs the same store checks once on SDB and once on a TDB directory, both opened through the
 * factory. A few cases apply to one kind only and are skipped on the other by assumeTrue. Each
 * test opens its store emptied, fills it with statements built by sample, and checks counts,
 * exports, lookups and URI generation.
 */
package fr.callalin.i3s.neusemstore.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** The RDF store on SDB (MariaDB at localhost:3306, database neusemstore_test) and on TDB. */
@RunWith(Parameterized.class)
public class RDFManagerTest {
    /**
     * The SDB runs need this database to be reachable with the login used in open.
     */
    public static final String URL = "jdbc:mysql://localhost:3306/neusemstore_test";
    static final String NS = "http://test.example/store#";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Parameters(name = "{0}")
    public static Collection<Object[]> stores() {
        // Each array holds one run's constructor arguments, and the name pattern puts the kind
        // into each test's name.
        return Arrays.asList(new Object[][] {{"SDB"}, {"TDB"}});
    }

    private final String kind;

    public RDFManagerTest(String kind) {
        this.kind = kind;
    }

    private RDFManager open() throws Exception {
        RDFManager m = kind.equals("SDB") ? RDFManagerFactory.createSDBExecutionsRepository("root", "", URL)
                                          : RDFManagerFactory.createTDBRepository(tmp.newFolder().getPath());
        // Reset comes first because the SDB database outlives a run, and leftovers from earlier
        // runs would skew the counts; a fresh TDB folder starts empty anyway.
        m.reset();
        return m;
    }

    /**
     * Builds n statements 'subject pi oi' for i from 0 to n-1; e.g. sample("a", 3) gives a p0 o0,
     * a p1 o1 and a p2 o2.
     */
    private static Model sample(String subject, int n) {
        Model m = ModelFactory.createDefaultModel();
        Resource s = m.createResource(NS + subject);
        for (int i = 0; i < n; i++) s.addProperty(m.createProperty(NS, "p" + i), m.createResource(NS + "o" + i));
        return m;
    }

    @Test
    public void insertsCountsExtractsAndRemoves() throws Exception {
        RDFManager store = open();
        File in = tmp.newFile("in.rdf");
        try (OutputStream os = new FileOutputStream(in)) {
            sample("a", 3).write(os, "RDF/XML");
        }
        store.insert(in.toURI());
        assertEquals(3, store.countStatements());
        List<Statement> b = sample("b", 2).listStatements().toList();
        store.insert(b);
        store.insert(sample("c", 4));
        // 3 from the file, 2 from the list and 4 from the model make 9; the subjects differ, so no
        // statement repeats.
        assertEquals(9, store.countStatements());

        File all = tmp.newFile("all.rdf");
        store.extractToFile(all.toURI());
        File dump = tmp.newFile("dump.rdf");
        store.dumpToFile(dump);
        File some = tmp.newFile("some.rdf");
        store.extractToFile(b, some.toURI());
        File model = tmp.newFile("model.rdf");
        // d was never inserted, yet the file holds its one statement, so this form writes the
        // given model rather than selecting from the store.
        store.extractToFile(sample("d", 1), model.toURI());
        assertEquals(9, read(all).size());
        assertEquals(9, read(dump).size());
        assertEquals(2, read(some).size());
        assertEquals(1, read(model).size());

        store.remove(b);
        // Removing b's 2 statements leaves 9 - 2 = 7.
        assertEquals(7, store.countStatements());
        store.reset();
        assertEquals(0, store.countStatements());
    }

    private static Model read(File f) {
        return ModelFactory.createDefaultModel().read(f.toURI().toString());
    }

    @Test
    public void findsResourcesAndTheirStatements() throws Exception {
        RDFManager store = open();
        Model m = sample("a", 2);
        // Adds z q a, which makes a an object as well; the store now holds 3 statements.
        m.createResource(NS + "z").addProperty(m.createProperty(NS, "q"), m.createResource(NS + "a"));
        store.insert(m);
        assertTrue(store.existResource(new URI(NS + "a")));
        // o0 appears only as an object, and existResource answers false for it.
        assertFalse(store.existResource(new URI(NS + "o0")));
        assertTrue(store.existSubjectOfProperty(new URI(NS + "a"), NS, "p1"));
        // a is only the object of q, never its subject.
        assertFalse(store.existSubjectOfProperty(new URI(NS + "a"), NS, "q"));
        // Counts a's statements in both roles: 2 as subject plus 1 as object.
        assertEquals(3, store.retrieveStatemmentsInvolvingResource(NS + "a").size());
        assertEquals(0, store.retrieveStatemmentsInvolvingResource(NS + "nothing").size());

        URI id = store.genURI("http://x.example/ns#", "run");
        // genURI appends a hyphen and 32 lowercase hex digits to the namespace and name, and gives
        // a different URI on each call.
        assertTrue(id.toString(), id.toString().matches("http://x\\.example/ns#run-[0-9a-f]{32}"));
        assertFalse(id.equals(store.genURI("http://x.example/ns#", "run")));
    }

    @Test
    public void resetEmptiesOnlyItsOwnModel() throws Exception {
        assumeTrue(kind.equals("SDB"));
        RDFManager tools = RDFManagerFactory.createSDBToolsRepository("root", "", URL);
        tools.reset();
        tools.insert(sample("t", 2));
        // open() resets the executions model in the same database, and the tools model's 2
        // statements survive it.
        open();
        assertEquals(2, tools.countStatements());
        // Empties the shared database's tools model for later runs.
        tools.reset();
    }

    /** A database that refuses the login gives no repository, rather than one without a store. */
    @Test
    public void givesNoSDBRepositoryWhenTheLoginIsRefused() {
        assumeTrue(kind.equals("SDB"));
        // The factory catches the refused login and returns null.
        assertNull(RDFManagerFactory.createSDBExecutionsRepository("nobody", "wrong", URL));
    }

    /** Each insert reaches TDB's node file, as a new program reading the directory needs. */
    @Test
    public void insertsAreWrittenToDisk() throws Exception {
        assumeTrue(kind.equals("TDB"));
        File dir = tmp.newFolder();
        RDFManager store = RDFManagerFactory.createTDBRepository(dir.getPath());
        // nodes.dat is the TDB directory's node file; its length grows only when new nodes reach
        // disk.
        File nodes = new File(dir, "nodes.dat");
        store.insert(sample("a", 1));
        long written = nodes.length();
        assertTrue(written > 0);
        store.insert(sample("b", 1).listStatements().toList());
        // Each insert form (model, list and file) must grow the file, since each adds a new
        // subject node.
        assertTrue(nodes.length() > written);
        written = nodes.length();
        File in = tmp.newFile("in.rdf");
        try (OutputStream os = new FileOutputStream(in)) {
            sample("c", 1).write(os, "RDF/XML");
        }
        store.insert(in.toURI());
        assertTrue(nodes.length() > written);
    }
}
