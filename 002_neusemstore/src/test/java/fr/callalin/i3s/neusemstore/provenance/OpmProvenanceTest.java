/*
 * Writes one OPM workflow run through a provenance writer and reads it back through a reader of
 * the same kind, once with SDB and once with TDB, as chosen by the Parameterized runner. The
 * writer helper creates and resets the store and records the temporary TDB directory, which the
 * reader helper then opens, so a test must make its writer before its reader. exec, labels and
 * uris are shared with the NeuroLOG test: exec builds one invocation record, and labels and uris
 * turn reader results into sorted strings. The single test registers a workflow with three steps,
 * checks each listing, then removes the run.
 */
package fr.callalin.i3s.neusemstore.provenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerTest;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** OPM provenance written and read back through ProvenanceManagerFactory, on SDB and on TDB. */
@RunWith(Parameterized.class)
public class OpmProvenanceTest {
    /**
     * A new folder for each test, deleted after it; the TDB store is kept there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The name pattern puts the store kind into each test's name.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> stores() {
        return Arrays.asList(new Object[][] {{"SDB"}, {"TDB"}});
    }

    private final String kind;
    /**
     * Set by writer() and read by reader(); the SDB branch does not use it.
     */
    private String dir;

    public OpmProvenanceTest(String kind) {
        this.kind = kind;
    }

    private ProvenanceWriter writer(OntModel opm) throws Exception {
        // A new folder is made even for SDB, whose factory call does not take it.
        dir = tmp.newFolder().getPath();
        ProvenanceWriter w = kind.equals("SDB")
            ? ProvenanceManagerFactory.createOpmProvenanceSDBWriter("root", "", RDFManagerTest.URL, opm, "")
            : ProvenanceManagerFactory.createOpmProvenanceTDBWriter(dir, "root", "", RDFManagerTest.URL, opm, "");
        // Empties the store so that records left by earlier tests on the shared SDB database do
        // not show up in the listings.
        w.getRDFManager().reset();
        return w;
    }

    private ProvenanceReader reader(OntModel opm) {
        // For TDB this opens dir, so the reader sees what the last writer() call wrote.
        return kind.equals("SDB")
            ? ProvenanceManagerFactory.createOpmProvenanceSDBReader("root", "", RDFManagerTest.URL, opm, "")
            : ProvenanceManagerFactory.createOpmProvenanceTDBReader(dir, "root", "", RDFManagerTest.URL, opm, "");
    }

    /**
     * A null service marks a workflow-level record, labelled workflow and set as composite. A null
     * input or output name leaves that map empty. Only one input and one output can be given here;
     * callers put further ones into the maps themselves.
     */
    static WebServiceExecDTO exec(URI wf, URI service, String wsdl, String in, String inValue, String out, String outValue) {
        WebServiceExecDTO e = new WebServiceExecDTO();
        e.setLabel(service == null ? "workflow" : "step");
        e.setWorkflowSemID(wf);
        e.setServiceSemID(service);
        e.setCompositeExecution(service == null);
        e.setWsdl(wsdl);
        e.setTimeStamp(new Date());
        if (in != null) e.getInputs().put(in, inValue);
        if (out != null) e.getOutputs().put(out, outValue);
        return e;
    }

    /**
     * Sorted so that assertions don't depend on the order the store returns. Duplicates are kept,
     * which is how a datum used twice shows up.
     */
    static List<String> labels(List<SemanticDataItem> items) {
        List<String> l = new ArrayList<String>();
        for (SemanticDataItem i : items) l.add(i.getLabel());
        Collections.sort(l);
        return l;
    }

    /**
     * Same as labels, but for the item URIs.
     */
    static List<String> uris(List<SemanticDataItem> items) {
        List<String> l = new ArrayList<String>();
        for (SemanticDataItem i : items) l.add(i.getUri());
        Collections.sort(l);
        return l;
    }

    @Test
    public void writerRecordsARunThatTheReaderListsAndRemoves() throws Exception {
        OntModel opm = Util.createJenaOPMOntology();
        ProvenanceWriter w = writer(opm);
        URI wf = new URI("http://test.example/run#wf-" + UUID.randomUUID());
        String ws1 = "http://ws.example/segment?wsdl", ws2 = "http://ws.example/smooth?wsdl";
        // a run without a service ID (the whole workflow) is not recorded
        assertNull(w.registerInvocation(exec(wf, null, null, "image", "file:/data/in.inr", null, null)));
        URI s1 = w.getRDFManager().genURI("http://test.example/run#", "segment");
        URI s2 = w.getRDFManager().genURI("http://test.example/run#", "smooth");
        // A step with a service ID is recorded, and its own URI is returned.
        assertEquals(s1, w.registerInvocation(exec(wf, s1, ws1, "image", "file:/data/in.inr", "mask", "file:/data/mask.inr")));
        // The smoothing step uses mask.inr, the segmentation's output, and that links the two
        // steps.
        assertEquals(s2, w.registerInvocation(exec(wf, s2, ws2, "mask", "file:/data/mask.inr", "result", "file:/data/out.inr")));
        URI s0 = w.getRDFManager().genURI("http://test.example/run#", "pipeline");
        String ws0 = "http://ws.example/pipeline?wsdl";
        WebServiceExecDTO composite = exec(wf, s0, ws0, "image", "file:/data/in.inr", null, null);
        // exec set composite to false because s0 is not null. Once set to true, the record is
        // composite and registerInvocation returns the workflow URI instead of s0.
        composite.setCompositeExecution(true);
        assertEquals(wf, w.registerInvocation(composite));

        ProvenanceReader r = reader(opm);
        assertEquals(Arrays.asList(wf.toString()), uris(r.listWorkflowInvocations()));
        // s0 is listed with the steps even though its registration returned wf.
        assertEquals(Arrays.asList(s0.toString(), s1.toString(), s2.toString()), uris(r.listServiceInvocationsForWorkflow(wf)));
        // The WSDL URLs in sorted order: pipeline, segment, smooth.
        assertEquals(Arrays.asList(ws0, ws1, ws2), uris(r.listInvoquedServices()));
        assertEquals(Arrays.asList(ws0, ws1, ws2), uris(r.listInvoquedServicesForWorkflow(wf)));
        // Only s2 ran the smoothing service in this workflow.
        assertEquals(Arrays.asList(s2.toString()), uris(r.listInvocationsForService(new URI(ws2), wf)));
        assertEquals(ws1, r.listInvoquedServiceForProcess(s1).getUri());

        assertEquals(Arrays.asList("file:/data/in.inr"), labels(r.listInputForServiceInvocation(s1)));
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listOutputForServiceInvocation(s1)));
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listInputForService(new URI(ws2), wf)));
        assertEquals(Arrays.asList("file:/data/out.inr"), labels(r.listOutputForService(new URI(ws2), wf)));
        // the data the run both generated and used (mask.inr) is neither its input nor its output;
        // in.inr was used by two steps
        assertEquals(Arrays.asList("file:/data/in.inr", "file:/data/in.inr"), labels(r.listInputForWorkflow(wf)));
        assertEquals(Arrays.asList("file:/data/out.inr"), labels(r.listOutputForWorkflow(wf)));

        // Looked up by label: out.inr was generated by s2, which used mask.inr.
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listOriginatingDataOneStep("file:/data/out.inr")));
        // One step forward from in.inr: s1 used it and generated mask.inr; the composite record
        // used it too but generated nothing.
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listDerivedDataOneStep("file:/data/in.inr")));
        // get(0) is safe: each of these lists was asserted above to hold exactly one item.
        URI out = new URI(r.listOutputForServiceInvocation(s2).get(0).getUri());
        URI in = new URI(r.listInputForServiceInvocation(s1).get(0).getUri());
        // The same links as above, looked up by data URI instead of by label.
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listOriginatingData(out)));
        assertEquals(Arrays.asList("file:/data/mask.inr"), labels(r.listDerivedData(in)));

        // Statement count taken before removal, to show that removing the run deleted triples.
        int before = w.getRDFManager().countStatements();
        w.removeWorkflowInvocation(wf);
        assertTrue(w.getRDFManager().countStatements() < before);
        // A new reader made after removal; for TDB it reopens the same dir.
        ProvenanceReader after = reader(opm);
        assertEquals(0, after.listWorkflowInvocations().size());
        assertEquals(0, after.listServiceInvocationsForWorkflow(wf).size());
    }
}
