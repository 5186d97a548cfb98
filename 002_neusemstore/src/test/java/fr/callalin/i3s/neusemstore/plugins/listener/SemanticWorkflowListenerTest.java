/*
 * Drives the provenance listener plug-in end to end. The host's parameters are stored under the
 * factory's class name, the factory is created by reflection, and the stub host fires one small
 * run at the listener it returns. The first test finds the one TDB directory the run created,
 * counts its OPM terms with SPARQL, and reads the experiment summary from the SDB results store.
 * The second test checks that a factory with no connection parameters logs one warning and still
 * returns a listener. Both tests share the static parameter map of MoteurPlugins, so each test
 * sets it before it creates a factory.
 */
package fr.callalin.i3s.neusemstore.plugins.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.plugins.MoteurPlugins;
import fr.callalin.i3s.moteur2.plugins.PluginHost;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerTest;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.ExperimentSummary;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.dto.SimulatedData;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** The plug-in as the workflow engine runs it: created through its factory, with the host's parameters. */
public class SemanticWorkflowListenerTest {
    /**
     * This is also the key of the parameters: the host looks them up by the plug-in's runtime
     * class name, so parameters stored under any other name leave the factory with an empty map.
     */
    static final String FACTORY = SemanticWorkflowListenerFactory.class.getName();

    /**
     * Lists the names in the working directory that start with the TDB prefix; the test compares
     * them before and after a run to tell which directory the run created.
     */
    private static List<String> tdbDirs() {
        List<String> dirs = new ArrayList<String>();
        for (String f : new File(".").list())
            if (f.startsWith("JENA-TDB-dir-")) dirs.add(f);
        return dirs;
    }

    /**
     * Runs a SELECT and returns the first row's ?n as text. A count comes back as a typed literal,
     * such as 6 followed by ^^ and the XSD integer type, so callers cut everything from the first
     * caret on.
     */
    private static String query(Model m, String sparql) {
        return com.hp.hpl.jena.query.QueryExecutionFactory.create(sparql, m).execSelect().next().get("n").toString();
    }

    @Test
    public void aRunRecordsProvenanceInTDBAndItsSummaryInTheResultsStore() throws Exception {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("login", "root");
        parameters.put("password", "");
        parameters.put("url", RDFManagerTest.URL);
        MoteurPlugins.setParameters(FACTORY, parameters);
        // Emptied first so that the summary below sees only this run's two simulated files.
        RDFManagerFactory.createSDBResultsRepository("root", "", RDFManagerTest.URL).reset();
        List<String> before = tdbDirs();

        SemanticWorkflowListenerFactory factory = (SemanticWorkflowListenerFactory) Class.forName(FACTORY).getDeclaredConstructor().newInstance();
        DataSet data = new DataSet();
        // Nested on purpose: flatten() takes b.inr out of its inner array, so the run gets a.inr
        // and b.inr as two images.
        DataArray images = new DataArray(new DataItem("file:/data/a.inr"), new DataArray(new DataItem("file:/data/b.inr")));
        data.getData().put(new Input("images"), images);
        Workflow wf = new Workflow("pet-simulation", 7, data);
        // For each image, run fires a segmentation and a simulation, then one listing and one
        // save: 2 × 2 + 2 = 6 processor runs, each with one input.
        PluginHost.run(factory.createWorkflowListner(wf), wf, images.flatten());

        List<String> made = tdbDirs();
        made.removeAll(before);
        // Exactly one directory is new, so this run opened a single TDB store.
        assertEquals(1, made.size());
        Model prov = RDFManagerFactory.createTDBRepository(new File(made.get(0)).getAbsolutePath()).getBaseModel();
        String opm = "PREFIX opmo: <http://openprovenance.org/model/opmo#> PREFIX opmv: <http://purl.org/net/opmv/ns#> "
                     + "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> ";
        assertEquals("1", query(prov, opm + "SELECT (COUNT(DISTINCT ?a) AS ?n) { ?a rdf:type opmo:Account }").replaceAll("\\^.*", ""));
        // two segmentations, two simulations and the listing had data; saving had none out but its input
        assertEquals("6", query(prov, opm + "SELECT (COUNT(DISTINCT ?p) AS ?n) { ?p rdf:type opmv:Process }").replaceAll("\\^.*", ""));
        assertEquals("6", query(prov, opm + "SELECT (COUNT(*) AS ?n) { ?u rdf:type opmo:Used }").replaceAll("\\^.*", ""));
        assertEquals("5", query(prov, opm + "SELECT (COUNT(*) AS ?n) { ?g rdf:type opmo:WasGeneratedBy }").replaceAll("\\^.*", ""));

        // Read through a separate summary object on the same SDB store, so this checks what the
        // listener wrote there rather than in TDB.
        List<SimulatedData> beans = new ExperimentSummary("root", "", RDFManagerTest.URL).generateBeans();
        assertEquals(2, beans.size());
        List<String> files = new ArrayList<String>();
        for (SimulatedData d : beans) {
            assertEquals(SimulatedData.Modality.PET, d.getModality());
            assertEquals(1, d.getFiles().size());
            // Each name is the image URL with .simulated.inr appended, as the host builds it.
            files.add(d.getFiles().get(0).getName());
        }
        // sort(null) uses natural String order, so the check does not depend on the order of the
        // beans.
        files.sort(null);
        assertEquals(Arrays.asList("file:/data/a.inr.simulated.inr", "file:/data/b.inr.simulated.inr"), files);
    }

    @Test
    public void aFactoryWithoutParametersWarnsAndStillGivesListeners() throws Exception {
        // Replaces the parameters an earlier test stored, because the map in MoteurPlugins is
        // static and lives as long as the JVM.
        MoteurPlugins.setParameters(FACTORY, new HashMap<String, String>());
        final List<String> warnings = new ArrayList<String>();
        Logger log = Logger.getLogger(SemanticWorkflowListenerFactory.class);
        // Collects only the WARN events of the factory's logger.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                if (e.getLevel() == Level.WARN) warnings.add(e.getRenderedMessage());
            }
            public void close() { }
            public boolean requiresLayout() { return false; }
        };
        log.addAppender(appender);
        log.setLevel(Level.WARN); // the Sorteo command line silences every logger of its JVM
        try {
            SemanticWorkflowListenerFactory factory = new SemanticWorkflowListenerFactory();
            assertNotNull(factory.createWorkflowListner(new Workflow("w", 1, new DataSet())));
        } finally {
            // Removed even when creation throws, so the appender does not go on collecting in
            // later tests.
            log.removeAppender(appender);
        }
        assertEquals(1, warnings.size());
        // The one warning must name all three parameters the factory expects.
        assertTrue(warnings.get(0).contains("\"login\", \"password\", and \"url\""));
    }
}
