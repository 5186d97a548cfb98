package fr.callalin.i3s.neusemstore.provenance;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.shared.BadURIException;
import com.hp.hpl.jena.util.FileUtils;

import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.persistence.queryer.CoreseQueryer;
import fr.callalin.i3s.neusemstore.persistence.queryer.Queryer;
import fr.callalin.i3s.neusemstore.persistence.queryer.QueryerFactory;
import fr.callalin.i3s.neusemstore.provenance.queries.NlogProvenanceQueries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for accessing provenance and metadata of processing executions.
 */
public class NlogProvenanceReader implements ProvenanceReader {

    private RDFManager execRepMgr;
    private Queryer queryer;
    private static NlogProvenanceReader instance;
    private static Logger logger = Logger.getLogger(NlogProvenanceReader.class);
    private OntModel ontoneurolog;
    private OntClass wsOpC, wsOpExecC, inVariableC, outVariableC, variableC, fileC, urlC, datasetC, studyC, medicalImageExpC,
            medicalImageFileC, dateC;
    private OntProperty refersTo, hasInput, hasOutput, hasForData, hasForResult, hasForInstrument, performs,
            isLocatedBy, locates, expressesAt, isExpressedBy, hasForPart, isAPartOf, realizesAt, isRealizedByAt,
            isAResultOfAt, hasForResultAt,
            hasForStartDate,
            hasForEndDate;
    private String idScheme;

    /**
     * Builds a NlogProvenanceReader :
     *
     * @param ontoneurolog the domain ontology
     * @param user login for the executions repository
     * @param pass password for the executions repository
     * @param baseUrl URL of the executions repository
     *
     */
    protected NlogProvenanceReader(String user, String pass, String baseUrl, OntModel ontoneurolog, String idScheme) {
        this.idScheme = idScheme;
        execRepMgr = RDFManagerFactory.createSDBExecutionsRepository(user, pass, baseUrl);
        queryer = QueryerFactory.createCoreseQueryer(execRepMgr);
        this.ontoneurolog = ontoneurolog;

        //retrieve classes used in the ontology for later use
        wsOpC = Util.retrieveClass(this.ontoneurolog, "ws-operation");
        wsOpExecC = Util.retrieveClass(this.ontoneurolog, "ws-operation-execution");
        inVariableC = Util.retrieveClass(this.ontoneurolog, "input-variable");
        outVariableC = Util.retrieveClass(this.ontoneurolog, "output-variable");
        variableC = Util.retrieveClass(this.ontoneurolog, "variable-value");
        fileC = Util.retrieveClass(this.ontoneurolog, "file");
        urlC = Util.retrieveClass(this.ontoneurolog, "URL");
        datasetC = Util.retrieveClass(this.ontoneurolog, "dataset");
        studyC = Util.retrieveClass(this.ontoneurolog, "study");
        medicalImageExpC = Util.retrieveClass(this.ontoneurolog, "medical-image-expression");
        medicalImageFileC = Util.retrieveClass(this.ontoneurolog, "medical-image-file");
        dateC = Util.retrieveClass(this.ontoneurolog, "date");

        //retrieve properties used in the ontology for later use
        refersTo = Util.retrieveObjectProperty(this.ontoneurolog, "refers-to");
        hasInput = Util.retrieveObjectProperty(this.ontoneurolog, "has-input");
        hasOutput = Util.retrieveObjectProperty(this.ontoneurolog, "has-output");
        hasForData = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-data-at");
        hasForResult = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-result-at");
        hasForInstrument = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-instrument");
        performs = Util.retrieveObjectProperty(this.ontoneurolog, "performs");
        isLocatedBy = Util.retrieveObjectProperty(this.ontoneurolog, "is-located-by");
        locates = Util.retrieveObjectProperty(this.ontoneurolog, "locates");
        expressesAt = Util.retrieveObjectProperty(this.ontoneurolog, "expresses-at");
        isExpressedBy = Util.retrieveObjectProperty(this.ontoneurolog, "is-expressed-by-at");
        hasForPart = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-part");
        isAPartOf = Util.retrieveObjectProperty(this.ontoneurolog, "is-a-part-of");
        realizesAt = Util.retrieveObjectProperty(this.ontoneurolog, "realizes-at");
        isRealizedByAt = Util.retrieveObjectProperty(this.ontoneurolog, "is-realized-by-at");
        isAResultOfAt = Util.retrieveObjectProperty(this.ontoneurolog, "is-a-result-of-at");
        hasForResultAt = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-result-at");
        hasForStartDate = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-start-date");
        hasForEndDate = Util.retrieveObjectProperty(this.ontoneurolog, "has-for-end-date");
    }

    @Override
    public Queryer getQueryer() {
        return queryer;
    }

    /**
     * Given a Web Service invocation, list the data URI that it produced as output
     *
     * @param serviceInvoc
     * @return
     */
    @Override
    public List<SemanticDataItem> listOutputFilesForService(URI serviceInvoc) {

        // Execute the query and obtain results
        String query = NlogProvenanceQueries.outputFiles.replace("$$MyServiceExecURI$$", serviceInvoc.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        List<URI> resUri = new ArrayList<URI>();

        return wrapResults(resString);
    }

    /**
     * Given a Web Service invocation, list the data URI that it used as input
     *
     * @param serviceInvoc
     * @return
     */
    @Override
    public List<SemanticDataItem> listInputFilesForService(URI serviceInvoc) {

        // Execute the query and obtain results
        String query = NlogProvenanceQueries.inputFiles.replace("$$MyServiceExecURI$$", serviceInvoc.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");

        return wrapResults(resString);
    }

    /**
     * Given a workflow invocation, return the list of files used as input of the workflow
     *
     * @param workflowInvoc
     * @return
     */
    @Override
    public List<SemanticDataItem> listInputFilesForWorkflow(URI workflowInvoc) {
        String query = NlogProvenanceQueries.inputFilesForWF.replace("$$MyWFExecURI$$", workflowInvoc.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");

        return wrapResults(resString);
    }

    /**
     * Given a workflow invocation, return the list of Web Service invocations that it performed
     *
     * @param workflowInvoc
     * @return
     */
    @Override
    public List<SemanticDataItem> listServiceInvocationsForWorkflow(URI workflowInvoc) {
        String query = NlogProvenanceQueries.invocationForWF.replace("$$MyWFExecURI$$", workflowInvoc.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");

        return wrapResults(resString);
    }

    /**
     * Given a workflow invocation, return the list of files that it produced
     *
     * @param workflowInvoc
     * @return
     */
    @Override
    public List<SemanticDataItem> listOutputFilesForWorkflow(URI workflowInvoc) {
        String query = NlogProvenanceQueries.outputFilesForWF.replace("$$MyWFExecURI$$", workflowInvoc.toString());

        // Execute the query and obtain results
        List<URI> resUri = new ArrayList<URI>();
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    /**
     * List all the workflow invocations in the execution repository based on their unique identifier
     *
     * @return list of workflow invocations' ID
     */
    @Override
    public List<SemanticDataItem> listWorkflowInvocations() {
        String query = NlogProvenanceQueries.invocationWF;
        List<URI> resUri = new ArrayList<URI>();
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    /**
     * List the output datasets created by a particular service invocation
     *
     * @param invocationUri the URI for the service invocation
     * @return the list of datasets
     */
    @Override
    public List<SemanticDataItem> listOutputDatasetsForServiceInvocation(URI invocationUri) {
        String query = NlogProvenanceQueries.datasetForServiceInvoc.replace("$$MyServiceExecURI$$", invocationUri.toString());
        List<URI> resUri = new ArrayList<URI>();
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    /**
     * List the output datasets created by a particular invocation of a Workflow
     *
     * @param invocationUri the URI for the workflow invocation
     * @return the list of datasets
     */
    @Override
    public List<SemanticDataItem> listOutputDatasetsForWorkflowInvocation(URI invocationUri) {
        String query = NlogProvenanceQueries.datasetForWFInvoc.replace("$$MyWFExecURI$$", invocationUri.toString());
        List<URI> resUri = new ArrayList<URI>();
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    /**
     * Unlike the other listings this one returns raw URIs. Strings that do not parse are logged
     * and dropped, so the result can be shorter than the query result.
     */
    public List<URI> listAllDatasets() {
        List<String> resString = queryer.querySingleVar(NlogProvenanceQueries.datasetAll, "?x");
        List<URI> resUri = new ArrayList<URI>();
        for (String s : resString) {
            try {
                resUri.add(new URI(s));
            } catch (URISyntaxException ex) {
                logger.error("Not a valid URI : " + s);
                ex.printStackTrace();
            }
        }
        return resUri;
    }

    public List<SemanticDataItem> listAllInvocations() {
        List<String> resString = queryer.querySingleVar(NlogProvenanceQueries.invocationAll, "?x");
        return wrapResults(resString);
    }

    /**
     * Turns each result string into a SemanticDataItem whose tip is the URI and whose label is its
     * rdfs:comment, or the URI when none exists. Output order and duplicates follow the query
     * result unchanged, and an empty input gives an empty list.
     */
    private List<SemanticDataItem> wrapResults(List<String> resString) {
        OntModel ontoneurolog = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
        List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
        for (String s : resString) {
            String label = null;
            // The read lock on the shared base model is held only while comments are read and is
            // released in finally, so a failing lookup never leaves the model locked.
            execRepMgr.getBaseModel().enterCriticalSection(true);
            try {
                Resource r = execRepMgr.getBaseModel().getResource(s);
                Property comment = ontoneurolog.createProperty("http://www.w3.org/2000/01/rdf-schema#comment");
                // When a resource has several literal comments, the last one listed wins.
                // Non-literal objects are ignored.
                for (Statement t : r.listProperties(comment).toList()) {
                    if (t.getObject().isLiteral()) {
                        Literal l = t.getObject().asLiteral();
                        label = l.getLexicalForm();
                    }
                }
            } finally {
                execRepMgr.getBaseModel().leaveCriticalSection();
            }

            SemanticDataItem item = new SemanticDataItem(s, label);

            // The tip holds the URI of the item
            item.setTip(s);

            // Fall back to the URI when no comment was found as label
            if (item.getLabel() == null) {
                item.setLabel(s);
            }

            resItems.add(item);
        }
        return resItems;
    }

    /**
     * Does nothing, so a caller can invoke it at any time without side effects.
     */
    public void finishInvocation(URI execURI) {
    }

    /**
     * Builds every statement for one execution in a separate in-memory model, then writes the same
     * list to a temp file, to the repository and, for a CoreseQueryer, to the Corese knowledge
     * base, in that order. The repository insert comes before the Corese update, so the front end
     * only sees statements already sent to the back end. Returns the execution URI, or null if it
     * does not parse.
     */
    public URI registerInvocation(WebServiceExecDTO exec) {
        OntModel dataModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
        Individual date;
        logger.debug("Annotating exec :");
        logger.debug(exec.toString());
        Individual indWsOpExec = null; //should be the same for workflow exec and service exec so defined here
        List<String> producedDatasetIds = new ArrayList<String>(); //dataset ids (urls) of produced files
        List<Statement> toStoreSt = new ArrayList<Statement>(); //statements to be added to the repository
        String studyUri = "http://neurolog.techlog.anr.fr/data.rdf#study-" + exec.getStudyId();

        // For a composite execution the workflow URI itself becomes the execution node, and no
        // part-of link is made. For an atomic execution the service node is linked both ways to
        // its workflow node, so getWorkflowSemID must be non-null in that branch or toString()
        // throws.
        if (exec.isCompositeExecution()) { //this web service execution was a call to a workflow

            logger.debug("creating annotation for composite execution");
            indWsOpExec = dataModel.createIndividual(exec.getWorkflowSemID().toString(), wsOpExecC);
        } else { //this web service was annotated as an individual class already
            logger.debug("creating annotation for atomic execution");
            indWsOpExec = dataModel.createIndividual(exec.getServiceSemID().toString(), wsOpExecC);

            URI wfSemID = exec.getWorkflowSemID();
            Individual wfExec = dataModel.createIndividual(wfSemID.toString(), wsOpExecC);
            indWsOpExec.addProperty(isAPartOf, wfExec);
            wfExec.addProperty(hasForPart, indWsOpExec);
        }

        // Add start date
        date = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "date-" + idScheme).toString(), dateC);
        if (exec.getTimeStamp() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(exec.getTimeStamp());
            date.addComment(dataModel.createTypedLiteral(cal));
            indWsOpExec.addComment(dataModel.createTypedLiteral(exec.getTimeStamp() + ": " + exec.getLabel())); //add a comment for human readability
        } else { //the case when the creation date is not known
            indWsOpExec.addComment(dataModel.createTypedLiteral(exec.getLabel()));
        }
        indWsOpExec.addProperty(hasForStartDate, date);

//		*** add input model elements ***	
        for (String pI : exec.getInputs().keySet()) {

            try {
                Object param = exec.getInputs().get(pI);
                // This sentinel is replaced by a generated URI, so each volatile value gets its
                // own node instead of all of them sharing one. The call is on the value, so a null
                // input value throws NullPointerException, which is not caught here.
                if (param.equals("nodata://not.a.permanent.data")) {
                    param = execRepMgr.genURI("nodata://not.a.permanent.data", "-volatileUri");
                }
                //there is little use in keeping non permanent data but to not break sparql queries with an unbound var we are still going to
                //index the invocation, although none of the other elements exist practically.
                Individual indVariableValue = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "variableValue-" + idScheme).toString(), inVariableC);
                indVariableValue.addComment(dataModel.createTypedLiteral(param));
                //add the property link from exec to variable values
                indWsOpExec.addProperty(hasForData, indVariableValue);

                //create a file and url, indistinguishable for users
                Individual fileInd = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "file-" + idScheme).toString(), fileC);
                // Equal parameter strings map to the same url URI, so the same location used by
                // several executions shares one url node once stored.
                Individual urlInd = dataModel.createIndividual(genURI(param.toString()), urlC);
                fileInd.addProperty(isLocatedBy, urlInd);
                urlInd.addProperty(locates, fileInd);
                indVariableValue.addProperty(isExpressedBy, urlInd);
                urlInd.addProperty(expressesAt, indVariableValue);
            } catch (BadURIException ex) {
                logger.error("Bad URI syntax exception for " + pI.toString());
                ex.printStackTrace();
            }
        }

//		*** add output model elements ***
        for (String pO : exec.getOutputs().keySet()) {
            Object param = exec.getOutputs().get(pO);
            try {
                if (param.equals("nodata://not.a.permanent.data")) {
                    param = execRepMgr.genURI("nodata://not.a.permanent.data", "-volatileUri");
                } else if (param instanceof String) {
                    logger.debug("String output : " + param.toString());
                }

                Individual indVariableValue = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "variableValue-" + idScheme).toString(), outVariableC);
                indVariableValue.addComment(dataModel.createTypedLiteral(param));
                indWsOpExec.addProperty(hasForResult, indVariableValue);

                //create a file and url, indistinguishable for users
                Individual fileInd = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "medicalImageFile-" + idScheme).toString(), medicalImageFileC);
                Individual urlInd = dataModel.createIndividual(genURI(param.toString()), urlC);
                Individual medImExpInd = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "medicalImageExpression-" + idScheme).toString(), medicalImageExpC);
                fileInd.addProperty(isLocatedBy, urlInd);
                urlInd.addProperty(locates, fileInd);
                fileInd.addProperty(realizesAt, medImExpInd);
                medImExpInd.addProperty(isRealizedByAt, fileInd);
                indVariableValue.addProperty(isExpressedBy, urlInd);
                urlInd.addProperty(expressesAt, indVariableValue);

                logger.info("OUT URL " + param.toString());

                //produced datasets are not registered for standard output (.out) and standard error (err)
                if (!param.toString().endsWith("std.out") && !param.toString().endsWith("std.err")) {
                    //let's suppose we have a url already (maybe we should check, later)
                    String producedDatasetId = execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "dataset-" + idScheme).toString();
                    Individual producedDatasetInd = dataModel.createIndividual(producedDatasetId, datasetC);
                    producedDatasetInd.addProperty(isExpressedBy, urlInd);
                    urlInd.addProperty(expressesAt, producedDatasetInd);
                    //also add an alternative representation of the same dataset as a medical image expression
                    producedDatasetInd.addProperty(isExpressedBy, medImExpInd); //the equivalent medical image set
                    medImExpInd.addProperty(expressesAt, producedDatasetInd);

                    // createIndividual with the same study URI is reused for every output, so all
                    // datasets of one execution hang off a single study node.
                    Individual studyInd = dataModel.createIndividual(studyUri, studyC);
                    producedDatasetInd.addProperty(isAResultOfAt, studyInd);
                    studyInd.addProperty(hasForResultAt, producedDatasetInd);

                    producedDatasetIds.add(producedDatasetId);
                }

            } catch (BadURIException ex) {
                logger.error("Bad URI syntax exception for " + pO.toString());
                ex.printStackTrace();
            }
        }

        // The list is taken once all nodes are built; anything added to dataModel after this point
        // would be neither stored nor pushed to Corese.
        toStoreSt = dataModel.listStatements().toList();

        //Store the ontology in file (for debug purpose)
        File annotatedExec = FileUtils.tempFileName(exec.getLabel(), ".execution");
        try (FileOutputStream out = new FileOutputStream(annotatedExec)) {
            OntModel tmpModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
            tmpModel.add(toStoreSt);
            tmpModel.write(out, "RDF/XML-ABBREV");
            logger.info("Stored RDF/XML-ABBREV file : " + annotatedExec.getAbsolutePath());
        } catch (IOException ex) {
            logger.warn("File " + annotatedExec.getAbsolutePath() + " was not found, and not created correctly.");
            ex.printStackTrace();
        }

        //Store the ontology into the repository
        execRepMgr.insert(toStoreSt);
        logger.info(exec.getLabel() + " successfully inserted into the semantic repository backend.");

        //Should sync with Corese frontend
        if (queryer instanceof CoreseQueryer) {
            ((CoreseQueryer) queryer).updateCoreseKnowledgeBase(toStoreSt);
            logger.info(exec.getLabel() + " successfully inserted into the semantic repository frontend (Corese).");
        }

        // The URI comes from the service or workflow id given by the caller. If it does not parse,
        // the statements are already stored and null is returned.
        URI res = null;
        try {
            res = new URI(indWsOpExec.getURI());
        } catch (URISyntaxException ex) {
            logger.error("URISyntaxException for " + indWsOpExec.getURI());
        }

        return res;
    }

    /**
     * Maps a parameter value to a URI string for a url individual. Values starting with one of the
     * listed schemes are only parsed and returned, so no character is altered. Any other value is
     * stripped of all whitespace, and commas, parentheses and square brackets become '-', before
     * it is put after the simulatedWorkflow prefix. For example "a (b), c" becomes
     * ".../simulatedWorkflow/a-b--c". If parsing still fails, every such value shares the single
     * notAValidURI fallback, so unrelated values collapse onto one url node.
     */
    private String genURI(String s) {
        try {
            // Known schemes are kept as they are, anything else gets a simulated URI
            if (s.startsWith("file:") || s.startsWith("http:") || s.startsWith("https:") || s.startsWith("nodata:") || s.startsWith("srb:") || s.startsWith("ftp:") || s.startsWith("sftp:") || s.startsWith("gsiftp:") || s.startsWith("lfn:")) {
                URI uri = new URI(s);
                return uri.toString();
            } else {
                logger.warn("Generating a simulation URI for " + s);
                String newS = s;
                // Whitespace is removed before the other replacements, so "x ( y )" gives "x-y-"
                // and not a hyphen with spaces around it.
                newS = newS.replaceAll("\\s", "");
                newS = newS.replaceAll(",", "-");
                newS = newS.replaceAll("[(]", "-");
                newS = newS.replaceAll("[)]", "-");
                newS = newS.replaceAll("[\\[]", "-");
                newS = newS.replaceAll("[\\]]", "-");
                newS = "http://neurolog.techlog.anr.fr/simulatedWorkflow/" + newS;
                URI uri = new URI(newS);
                logger.warn("Using " + uri.toString() + " as URI");
                return uri.toString();
            }
        } catch (URISyntaxException e) {
            logger.error("Not a valid URI !");
            e.printStackTrace();
            return "http://neurolog.techlog.anr.fr/notAValidURI";
        }
    }

    @Override
    public RDFManager getRDFManager() {
        return execRepMgr;
    }

    @Override
    public List<SemanticDataItem> listInputForServiceInvocation(URI uri) {
        // Execute the query and obtain results
        String query = NlogProvenanceQueries.inputs.replace("$$MyServiceExecURI$$", uri.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    @Override
    public List<SemanticDataItem> listInputForWorkflow(URI uri) {
        // Execute the query and obtain results
        String query = NlogProvenanceQueries.inputForWF.replace("$$MyWFExecURI$$", uri.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    @Override
    public List<SemanticDataItem> listOutputForServiceInvocation(URI uri) {
        // Execute the query and obtain results
        String query = NlogProvenanceQueries.outputs.replace("$$MyServiceExecURI$$", uri.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        List<SemanticDataItem> sdItem = wrapResults(resString);
        return sdItem;
    }

    public List<SemanticDataItem> listInputFromOutput(URI uri) {
        // Execute the query and obtain results
        String query = NlogProvenanceQueries.InputsFromOutput.replace("$$MyOutputURI$$", uri.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    @Override
    public List<SemanticDataItem> listOutputForWorkflow(URI uri) {
        // Execute the query and obtain results
        String query = NlogProvenanceQueries.outputForWF.replace("$$MyWFExecURI$$", uri.toString());
        List<String> resString = queryer.querySingleVar(query, "?x");
        return wrapResults(resString);
    }

    /**
     * Each of the following operations always throws UnsupportedOperationException.
     */
    @Override
    public List<SemanticDataItem> listOriginatingData(URI uri) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listDerivedData(URI uri) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public SemanticDataItem listInvoquedServiceForProcess(URI uri) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String describeDatasetAsRDF(URI uri) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listInvoquedServicesForWorkflow(URI uri) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listInvoquedServices() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listInvocationsForService(URI sUri, URI wfURI) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listInputForService(URI sUri, URI wfURI) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listOutputForService(URI sUri, URI wfURI) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listOriginatingDataOneStep(String data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SemanticDataItem> listDerivedDataOneStep(String data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
