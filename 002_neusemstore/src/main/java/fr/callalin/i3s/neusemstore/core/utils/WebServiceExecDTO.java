/*
 * Describes one execution as it passes from its producer to the provenance writers: plain fields
 * set one by one, plus input and output maps from port name to value. The maps are created with
 * the object, and their getters hand out the live fields, so callers fill them in place, as
 * ProvenanceExample does with getInputs().put. toString prints every field for logging.
 */
package fr.callalin.i3s.neusemstore.core.utils;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;

/**
 * One execution of a web service or of a whole workflow, as the listener sees it and the
 * provenance writers record it. Inputs and outputs map a port name to its value.
 */
public class WebServiceExecDTO {

    private String label;
    private URI workflowSemID;
    private URI serviceSemID;
    /**
     * When true, toString labels the execution as a workflow; otherwise it labels it as a service.
     */
    private boolean compositeExecution;
    /**
     * Has a setter but no getter here, and it appears only in toString.
     */
    private String executionID;
    private Date timeStamp;
    private String wsdl;
    private String studyId;
    /**
     * Values are Objects, so a port can hold a file URL string or any other value. Putting the
     * same port twice keeps the last value.
     */
    private HashMap<String, Object> inputs = new HashMap<String, Object>();
    private HashMap<String, Object> outputs = new HashMap<String, Object>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public URI getWorkflowSemID() {
        return workflowSemID;
    }

    public void setWorkflowSemID(URI workflowSemID) {
        this.workflowSemID = workflowSemID;
    }

    public URI getServiceSemID() {
        return serviceSemID;
    }

    public void setServiceSemID(URI serviceSemID) {
        this.serviceSemID = serviceSemID;
    }

    public boolean isCompositeExecution() {
        return compositeExecution;
    }

    public void setCompositeExecution(boolean compositeExecution) {
        this.compositeExecution = compositeExecution;
    }

    public void setExecutionID(String executionID) {
        this.executionID = executionID;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getWsdl() {
        return wsdl;
    }

    public void setWsdl(String wsdl) {
        this.wsdl = wsdl;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public HashMap<String, Object> getInputs() {
        return inputs;
    }

    public HashMap<String, Object> getOutputs() {
        return outputs;
    }

    @Override
    public String toString() {
        return "execution " + executionID + " '" + label + "' (" + (compositeExecution ? "workflow" : "service")
                + ") workflow=" + workflowSemID + " service=" + serviceSemID + " wsdl=" + wsdl
                + " study=" + studyId + " at " + timeStamp + "\n\tinputs=" + inputs + "\n\toutputs=" + outputs;
    }
}
