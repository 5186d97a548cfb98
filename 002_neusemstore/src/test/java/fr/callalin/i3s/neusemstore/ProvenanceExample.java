/*
 * Runs end to end against a live SDB database. It builds an OPM writer, records two service
 * executions as parts of one generated workflow run, then builds a reader and prints each run
 * along with each step's service, inputs and outputs.
 */
package fr.callalin.i3s.neusemstore;

import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceManagerFactory;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceReader;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceWriter;

import java.net.URI;
import java.util.Date;

/**
 * The README's example: a writer records a workflow run of two steps in the SDB store, a reader
 * lists the runs back. Usage: ProvenanceExample jdbcUrl login password
 */
public class ProvenanceExample {

    public static void main(String[] args) throws Exception {
        // Arguments arrive as url, login, password, while the factory below takes login, password,
        // url.
        String url = args[0], login = args[1], password = args[2];
        ProvenanceWriter writer = ProvenanceManagerFactory.createOpmProvenanceSDBWriter(
                login, password, url, Util.createJenaOPMOntology(), "");
        // A single run URI shared by both steps ties them to one workflow run.
        URI run = writer.getRDFManager().genURI("http://example.org/runs#", "run");
        // Each row holds label, input port, input value, output port and output value. The first
        // step's output value is the second step's input value, which links the two steps.
        String[][] steps = {{"segment", "image", "file:/data/brain.inr", "mask", "file:/data/mask.inr"},
                            {"measure", "mask", "file:/data/mask.inr", "volume", "1234"}};
        for (String[] s : steps) {
            // compositeExecution stays false, so each DTO describes a single service execution.
            WebServiceExecDTO exec = new WebServiceExecDTO();
            exec.setLabel(s[0]);
            exec.setWorkflowSemID(run);
            exec.setServiceSemID(writer.getRDFManager().genURI("http://example.org/runs#", s[0]));
            exec.setWsdl("http://example.org/services/" + s[0] + "?wsdl");
            exec.setTimeStamp(new Date());
            exec.getInputs().put(s[1], s[2]);
            exec.getOutputs().put(s[3], s[4]);
            writer.registerInvocation(exec);
        }

        ProvenanceReader reader = ProvenanceManagerFactory.createOpmProvenanceSDBReader(login, password, url, null, "");
        for (SemanticDataItem wf : reader.listWorkflowInvocations()) {
            System.out.println("Workflow run " + wf.getLabel());
            for (SemanticDataItem step : reader.listServiceInvocationsForWorkflow(new URI(wf.getUri()))) {
                // Item URIs are strings here, so they are turned back into URIs for the reader's
                // lookups.
                URI id = new URI(step.getUri());
                System.out.println("  " + reader.listInvoquedServiceForProcess(id).getUri()
                        + " used " + reader.listInputForServiceInvocation(id)
                        + " and generated " + reader.listOutputForServiceInvocation(id));
            }
        }
    }
}
