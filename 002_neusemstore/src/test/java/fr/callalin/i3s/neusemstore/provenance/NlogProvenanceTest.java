/*
 * Checks the NeuroLOG provenance writer and reader on one SDB store. A workflow and one of its
 * steps are registered against a small in-memory domain ontology, then the reader's listings of
 * invocations, data, files and datasets are compared with what was written. The writer and the
 * reader get the same ontology object and the same last factory argument. The test ends by
 * describing the output dataset as RDF and by moving a file twice, checking after each move which
 * URLs still locate a file.
 */
package fr.callalin.i3s.neusemstore.provenance;

import static fr.callalin.i3s.neusemstore.provenance.OpmProvenanceTest.exec;
import static fr.callalin.i3s.neusemstore.provenance.OpmProvenanceTest.labels;
import static fr.callalin.i3s.neusemstore.provenance.OpmProvenanceTest.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerTest;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;

/** NeuroLOG provenance on SDB, through ProvenanceManagerFactory. */
public class NlogProvenanceTest {
    /**
     * Namespace of every class and property in the test ontology; the assertions below also build
     * property URIs from it.
     */
    static final String NS = "http://test.example/neurolog.owl#";

    /** A small NeuroLOG domain ontology with the terms the writer looks up. */
    static OntModel ontology() {
        OntModel o = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        // The classes and object properties are only declared, with no hierarchy or axioms between
        // them.
        for (String c : new String[] {"ws-operation", "ws-operation-execution", "input-variable", "output-variable",
                "variable-value", "file", "URL", "dataset", "study", "medical-image-expression", "medical-image-file", "date"})
            o.createClass(NS + c);
        for (String p : new String[] {"refers-to", "has-input", "has-output", "has-for-data-at", "has-for-result-at",
                "has-for-instrument", "performs", "is-located-by", "locates", "expresses-at", "is-expressed-by-at",
                "has-for-part", "is-a-part-of", "realizes-at", "is-realized-by-at", "is-a-result-of-at",
                "has-for-start-date", "has-for-end-date"})
            o.createObjectProperty(NS + p);
        return o;
    }

    @Test
    public void writerRecordsRunsThatTheReaderLists() throws Exception {
        OntModel onto = ontology();
        ProvenanceWriter w = ProvenanceManagerFactory.createNlogProvenanceWriter("root", "", RDFManagerTest.URL, onto, "t");
        // Emptied so that the listings below hold only this test's records.
        w.getRDFManager().reset();
        // Random UUIDs give fresh workflow and step URIs on every run.
        URI wf = new URI("http://test.example/run#wf-" + UUID.randomUUID());
        URI s1 = new URI("http://test.example/run#segment-" + UUID.randomUUID());
        // With no service ID the DTO is a composite, workflow-level record; this writer records it
        // and returns the workflow URI, where the OPM writer returns null.
        assertEquals(wf, w.registerInvocation(exec(wf, null, null, "image", "file:/data/in.inr", null, null)));
        WebServiceExecDTO step = exec(wf, s1, "http://ws.example/segment?wsdl", "image", "file:/data/in.inr",
                                      "mask", "file:/data/mask.inr");
        // A second output on the same step, the standard output file; it later counts as a file
        // but gives no dataset.
        step.getOutputs().put("log", "file:/data/std.out");
        // The dataset description below links to the study built from this ID.
        step.setStudyId("s42");
        assertEquals(s1, w.registerInvocation(step));

        NlogProvenanceReader r = (NlogProvenanceReader) ProvenanceManagerFactory.createNlogProvenanceReader(
            "root", "", RDFManagerTest.URL, onto, "t");
        assertEquals(Arrays.asList(wf.toString()), uris(r.listWorkflowInvocations()));
        // Sorted by uris: after the shared prefix the segment URI sorts before the workflow URI,
        // because 's' comes before 'w'.
        assertEquals(Arrays.asList(s1.toString(), wf.toString()), uris(r.listAllInvocations()));
        assertEquals(Arrays.asList(s1.toString()), uris(r.listServiceInvocationsForWorkflow(wf)));
        assertEquals(Arrays.asList("file:/data/in.inr"), labels(r.listInputForServiceInvocation(s1)));
        assertEquals(Arrays.asList("file:/data/mask.inr", "file:/data/std.out"), labels(r.listOutputForServiceInvocation(s1)));
        // in.inr appears twice because the workflow record and the segmentation step each used it.
        assertEquals(Arrays.asList("file:/data/in.inr", "file:/data/in.inr"), labels(r.listInputForWorkflow(wf)));
        assertEquals(Arrays.asList("file:/data/mask.inr", "file:/data/std.out"), labels(r.listOutputForWorkflow(wf)));
        URI mask = null;
        for (fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem i : r.listOutputForServiceInvocation(s1))
            if (i.getLabel().equals("file:/data/mask.inr")) mask = new URI(i.getUri());
        // One step back from mask.inr: the segmentation that generated it used in.inr.
        assertEquals(Arrays.asList("file:/data/in.inr"), labels(r.listInputFromOutput(mask)));

        // both runs read file:/data/in.inr: its URL locates the file of each
        assertEquals(2, r.listInputFilesForService(s1).size());
        // Two files: mask.inr and std.out.
        assertEquals(2, r.listOutputFilesForService(s1).size());
        assertEquals(2, r.listInputFilesForWorkflow(wf).size());
        assertEquals(2, r.listOutputFilesForWorkflow(wf).size());
        // the standard streams give no dataset
        assertEquals(1, r.listOutputDatasetsForServiceInvocation(s1).size());
        assertEquals(1, r.listOutputDatasetsForWorkflowInvocation(wf).size());
        assertEquals(1, r.listAllDatasets().size());

        // get(0) is safe because the line above asserts exactly one dataset.
        URI dataset = r.listAllDatasets().get(0);
        Model described = ModelFactory.createDefaultModel();
        // Model.read with no syntax named parses RDF/XML, so the description must be RDF/XML; an
        // empty base URI is given.
        described.read(new StringReader(((NlogProvenanceWriter) w).describeDatasetAsRDF(dataset)), "");
        // The dataset must be a result of the study resource whose URI ends in study-s42, built
        // from the study ID set on the step.
        assertTrue(described.contains(described.createResource(dataset.toString()),
                                      described.createProperty(NS, "is-a-result-of-at"),
                                      described.createResource("http://neurolog.techlog.anr.fr/data.rdf#study-s42")));

        // Moves mask.inr. The checks below use a null subject, which matches any resource, to ask
        // whether anything is located by each URL.
        w.updateFileLocation(new URL("file:/data/mask.inr"), new URL("file:/archive/mask.inr"));
        Model base = w.getRDFManager().getBaseModel();
        assertTrue(base.contains(null, base.createProperty(NS, "is-located-by"), base.createResource("file:/archive/mask.inr")));
        // The old URL no longer locates anything.
        assertEquals(false, base.contains(null, base.createProperty(NS, "is-located-by"), base.createResource("file:/data/mask.inr")));
        // in.inr was not moved and keeps its location.
        assertTrue(base.contains(null, base.createProperty(NS, "is-located-by"), base.createResource("file:/data/in.inr")));

        // moved again by the same writer: the file is found under the URL it moved to
        w.updateFileLocation(new URL("file:/archive/mask.inr"), new URL("file:/backup/mask.inr"));
        base = w.getRDFManager().getBaseModel();
        assertTrue(base.contains(null, base.createProperty(NS, "is-located-by"), base.createResource("file:/backup/mask.inr")));
        // The intermediate URL is gone too, so the second move replaced the location instead of
        // adding one.
        assertEquals(false, base.contains(null, base.createProperty(NS, "is-located-by"), base.createResource("file:/archive/mask.inr")));
    }
}
