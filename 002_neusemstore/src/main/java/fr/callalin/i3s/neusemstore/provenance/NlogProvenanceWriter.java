/*
 * Records web-service executions as provenance graphs built from the classes and properties of a
 * domain ontology, and reads or amends those graphs afterwards. The constructor opens the
 * execution repository, builds a queryer over it and resolves every ontology term once;
 * registerInvocation then uses those terms to link an execution to its start date, input and
 * output values, files, URLs, produced datasets and study. Each trace goes to a temporary RDF/XML
 * file, to the repository and, when the queryer is a Corese one, to its knowledge base.
 * describeDatasetAsRDF reads back through the Corese engine, while updateFileLocation rewrites
 * file locations in the repository and then replaces the queryer, so both share and depend on the
 * execRepMgr and queryer fields.
 */
package fr.callalin.i3s.neusemstore.provenance;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.BadURIException;
import com.hp.hpl.jena.shared.JenaException;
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
import fr.inria.acacia.corese.api.IEngine;
import fr.inria.acacia.corese.api.IResults;
import fr.inria.acacia.corese.exceptions.EngineException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Specialized provenance writer for NeuroLOG workflow enactment, which
 * annotates each execution according to the processing tool ontology.
 */
public class NlogProvenanceWriter implements ProvenanceWriter {

    /**
     * Repository manager that receives every inserted or removed statement; its base model is also
     * read directly under Jena critical sections in wrapResults and updateFileLocation.
     */
    private RDFManager execRepMgr;
    /**
     * Built over execRepMgr; Corese-only features run only when it is a CoreseQueryer, and
     * updateFileLocation swaps it for a new instance, so no reference to it should be cached
     * elsewhere.
     */
    private Queryer queryer;
    private static NlogProvenanceWriter instance;
    private static Logger logger = Logger.getLogger(NlogProvenanceWriter.class);
    private OntModel ontoneurolog;
    //OWL Classes
    private OntClass wsOpC;
    private OntClass wsOpExecC;
    private OntClass inVariableC;
    private OntClass outVariableC;
    private OntClass variableC;
    private OntClass fileC;
    private OntClass urlC;
    private OntClass datasetC;
    private OntClass studyC;
    private OntClass medicalImageExpC;
    private OntClass medicalImageFileC;
    private OntClass dateC;
    //OWL ObjectProperties
    private OntProperty refersTo;
    private OntProperty hasInput;
    private OntProperty hasOutput;
    private OntProperty hasForData;
    private OntProperty hasForResult;
    private OntProperty hasForInstrument;
    private OntProperty performs;
    private OntProperty isLocatedBy;
    private OntProperty locates;
    private OntProperty expressesAt;
    private OntProperty isExpressedBy;
    private OntProperty hasForPart;
    private OntProperty isAPartOf;
    private OntProperty realizesAt;
    private OntProperty isRealizedByAt;
    private OntProperty isAResultOfAt;
    private OntProperty hasForResultAt;
    private OntProperty hasForStartDate;
    private OntProperty hasForEndDate;
    /**
     * Suffix appended to each generated local name, such as "date-" + idScheme, before
     * execRepMgr.genURI builds the individual URI from the processingtoolexec namespace.
     */
    private String idScheme;

    /**
     * Precondition : existence of a SDB repository hosting the execution graphs; existence of the domainOntology
     * @param login
     * @param password
     * @param connectUrl
     * @param domainOntology The ontology which describes the workflow execution graph
     * @param idScheme Suffix used when generating the identifiers of the created individuals
     */
    protected NlogProvenanceWriter(String login, String password, String connectUrl, OntModel domainOntology, String idScheme) {
        this.idScheme = idScheme;
        // The repository must exist before the queryer, because the queryer is created over it on
        // the next line.
        execRepMgr = RDFManagerFactory.createSDBExecutionsRepository(login, password, connectUrl);
        queryer = QueryerFactory.createCoreseQueryer(execRepMgr);
        this.ontoneurolog = domainOntology;
        // Each ontology term is looked up once here and reused by every registerInvocation call,
        // so renaming a term in the ontology means changing the matching string here.
        this.wsOpC = Util.retrieveClass(ontoneurolog, "ws-operation");
        this.wsOpExecC = Util.retrieveClass(ontoneurolog, "ws-operation-execution");
        this.inVariableC = Util.retrieveClass(ontoneurolog, "input-variable");
        this.outVariableC = Util.retrieveClass(ontoneurolog, "output-variable");
        this.variableC = Util.retrieveClass(ontoneurolog, "variable-value");
        this.fileC = Util.retrieveClass(ontoneurolog, "file");
        this.urlC = Util.retrieveClass(ontoneurolog, "URL");
        this.datasetC = Util.retrieveClass(ontoneurolog, "dataset");
        this.studyC = Util.retrieveClass(ontoneurolog, "study");
        this.medicalImageExpC = Util.retrieveClass(ontoneurolog, "medical-image-expression");
        this.medicalImageFileC = Util.retrieveClass(ontoneurolog, "medical-image-file");
        this.dateC = Util.retrieveClass(ontoneurolog, "date");

        this.refersTo = Util.retrieveObjectProperty(ontoneurolog, "refers-to");
        this.hasInput = Util.retrieveObjectProperty(ontoneurolog, "has-input");
        this.hasOutput = Util.retrieveObjectProperty(ontoneurolog, "has-output");
        // The field name differs from the looked-up name: hasForData holds "has-for-data-at", the
        // property that links an execution to each input value.
        this.hasForData = Util.retrieveObjectProperty(ontoneurolog, "has-for-data-at");
        // hasForResult and hasForResultAt are both resolved from "has-for-result-at", so they hold
        // the same property even though one links executions to outputs and the other links
        // studies to datasets.
        this.hasForResult = Util.retrieveObjectProperty(ontoneurolog, "has-for-result-at");
        this.hasForInstrument = Util.retrieveObjectProperty(ontoneurolog, "has-for-instrument");
        this.performs = Util.retrieveObjectProperty(ontoneurolog, "performs");
        this.isLocatedBy = Util.retrieveObjectProperty(ontoneurolog, "is-located-by");
        this.locates = Util.retrieveObjectProperty(ontoneurolog, "locates");
        this.expressesAt = Util.retrieveObjectProperty(ontoneurolog, "expresses-at");
        this.isExpressedBy = Util.retrieveObjectProperty(ontoneurolog, "is-expressed-by-at");
        this.hasForPart = Util.retrieveObjectProperty(ontoneurolog, "has-for-part");
        this.isAPartOf = Util.retrieveObjectProperty(ontoneurolog, "is-a-part-of");
        this.realizesAt = Util.retrieveObjectProperty(ontoneurolog, "realizes-at");
        this.isRealizedByAt = Util.retrieveObjectProperty(ontoneurolog, "is-realized-by-at");
        this.isAResultOfAt = Util.retrieveObjectProperty(ontoneurolog, "is-a-result-of-at");
        this.hasForResultAt = Util.retrieveObjectProperty(ontoneurolog, "has-for-result-at");
        this.hasForStartDate = Util.retrieveObjectProperty(ontoneurolog, "has-for-start-date");
        this.hasForEndDate = Util.retrieveObjectProperty(ontoneurolog, "has-for-end-date");

    }

    /**
     * Return the description of a dataset as the set of values given by the traces which reference it
     * @param datasetUri The URI of the dataset
     * @return The description as an RDF+XML formatted string
     */
    public String describeDatasetAsRDF(URI datasetUri) {
        // When the queryer is not a Corese one, nothing is added to this model and the method
        // returns the serialization of an empty model.
        Model m = ModelFactory.createDefaultModel();
        if (queryer instanceof CoreseQueryer) {
            IResults res = null;
            IEngine coreseEngine = ((CoreseQueryer) queryer).getCoreseEngine();
            // The dataset URI is inserted verbatim in place of the $$MyDatasetURI$$ placeholder of
            // the query template.
            String query = NlogProvenanceQueries.describeDataset.replace("$$MyDatasetURI$$", datasetUri.toString());
            try {
                res = coreseEngine.SPARQLQuery(query);
            } catch (EngineException ex) {
                logger.error("Error while performing query: \n" + NlogProvenanceQueries.describeDataset);
                ex.printStackTrace();
                // "non-rdf" is returned only when the engine fails; an empty result still yields a
                // valid, empty RDF/XML document.
                return "non-rdf";
            }

            String resAll = res.toSPARQLResult();

            RDFReader rdfParser = m.getReader("RDF/XML");
            // Splitting removes the closing tag from each piece, e.g.
            // "<rdf:RDF>A</rdf:RDF><rdf:RDF>B</rdf:RDF>" gives "<rdf:RDF>A" and "<rdf:RDF>B",
            // since String.split drops trailing empty strings; the tag is added back below.
            String[] splitted = resAll.split("</rdf:RDF>"); //It may contain more than one RDF structure
            for (String s : splitted) {
                // Blank pieces, such as whitespace between two documents or after the last one,
                // are skipped so they are not parsed as RDF.
                if (!s.endsWith("</rdf:RDF>") && !StringUtils.isBlank(s)) {
                    s = s + "</rdf:RDF>";

                    StringReader sr = new StringReader(s);
                    try {
                        // All fragments are parsed into the same model, so their statements merge;
                        // a malformed fragment is logged and skipped while the others are still
                        // read.
                        rdfParser.read(m, sr, "");
                    } catch (JenaException ex) {
                        logger.error("Not well-formed RDF \n" + s + "\n");
                        ex.printStackTrace();
                    }
                }

             }
        }
        StringWriter sw = new StringWriter();
        m.write(sw, "RDF/XML-ABBREV");
        return sw.toString();
    }

    /**
     * Creates a java Object of type SemanticDataItem for each URI given in input, by retrieving from the TripleStore the description of each URI.
     * @param resString The set of URIs to be transformed in java objects
     * @return The set of objects which wrap the contents of each URI
     */
    private List<SemanticDataItem> wrapResults(List<String> resString) {

        // This model only serves as a factory for the rdfs:comment property; no statement is added
        // to it.
        OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
        List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();

        for (String s : resString) {
            String label = null;

            // Passing true takes a read lock on the repository model, held until the finally
            // block.
            execRepMgr.getBaseModel().enterCriticalSection(true);
            try {
                Resource r = execRepMgr.getBaseModel().getResource(s);
                Property comment = model.createProperty("http://www.w3.org/2000/01/rdf-schema#comment");

                StmtIterator it = r.listProperties(comment);

                // Statements are copied into a list while the lock is still held.
                List<Statement> triples = it.toList();
                // The label is overwritten on each literal comment, so the last one in iteration
                // order wins; non-literal objects are ignored.
                for (Statement t : triples) {
                    //The last literal rdfs:comment is used as label
                    if (t.getObject().isLiteral()) {
                        Literal l = t.getObject().asLiteral();
                        label = l.getLexicalForm();

                    }

                }
            } finally {
                // Released in finally so a failing lookup does not leave the repository model
                // locked.
                execRepMgr.getBaseModel().leaveCriticalSection();
            }

            SemanticDataItem item = new SemanticDataItem(s, label);
            item.setTip(s);
            // A URI with no literal comment gets the URI itself as label, so every item has both a
            // tip and a label.
            if (item.getLabel() == null) {
                item.setLabel(s);
            }
            resItems.add(item);
        }
        return resItems;
    }

    /**
     * Does nothing; every statement of a trace is already stored by registerInvocation.
     */
    @Override
    public void finishInvocation(URI execURI) {
    }

    /**
     * Writes a provenance trace for the invocation of a web service
     * @param exec The description of the invocation of the service
     * @return The URI of the semantic object which represents this invocation
     */
    @Override
    public URI registerInvocation(WebServiceExecDTO exec) {
        //Write the DomainOntology instances

        OntModel dataModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);

        // A fresh model per call gathers this execution's statements only; nothing reaches the
        // repository until the insert near the end.
        logger.debug("Annotating exec :");
        logger.debug(exec.toString());


        Individual indWsOpExec = null;

        List<String> producedDatasetIds = new ArrayList<String>();
        List<Statement> toStoreSt = new ArrayList<Statement>();
        // The study id is appended directly to the study namespace, so every output of one study
        // points to the same study individual.
        String studyUri = "http://neurolog.techlog.anr.fr/data.rdf#study-" + exec.getStudyId();
        String producedDatasetId= "";

        // A composite execution is described by the workflow individual alone; an atomic one gets
        // its own service individual, linked both ways by part-of properties to a workflow
        // individual with the workflow URI.
        if (exec.isCompositeExecution()) {

            logger.debug("creating annotation for composite execution");
            indWsOpExec = dataModel.createIndividual(exec.getWorkflowSemID().toString(), wsOpExecC);

        } else {

            logger.debug("creating annotation for atomic execution");

            indWsOpExec = dataModel.createIndividual(exec.getServiceSemID().toString(), wsOpExecC);
            URI wfSemID = exec.getWorkflowSemID();
            Individual wfExec = dataModel.createIndividual(wfSemID.toString(), wsOpExecC);
            indWsOpExec.addProperty(isAPartOf, wfExec);
            wfExec.addProperty(hasForPart, indWsOpExec);
        }

        // A start date individual is created and linked on every call, even when the execution has
        // no timestamp.
        Individual date = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "date-" + idScheme).toString(), dateC);

        // With a timestamp, the date gets a typed calendar literal and the execution comment is
        // "timestamp: label"; without one, the date has no comment and the execution comment is
        // the label alone.
        if (exec.getTimeStamp() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(exec.getTimeStamp());
            date.addComment(dataModel.createTypedLiteral(cal));
            indWsOpExec.addComment(dataModel.createTypedLiteral(exec.getTimeStamp() + ": " + exec.getLabel()));
        } else {
            indWsOpExec.addComment(dataModel.createTypedLiteral(exec.getLabel()));
        }
        indWsOpExec.addProperty(hasForStartDate, date);

        for (String pI : exec.getInputs().keySet()) {
            try {
                Object param = exec.getInputs().get(pI);
                // The shared placeholder for non-permanent data is replaced by a generated URI, so
                // separate volatile values do not collapse onto one URL individual.
                if (param.equals("nodata://not.a.permanent.data")) {
                    param = execRepMgr.genURI("nodata://not.a.permanent.data", "-volatileUri");
                }

                Individual indVariableValue = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "variableValue-" + idScheme).toString(), inVariableC);
                indVariableValue.addComment(dataModel.createTypedLiteral(param));
                indWsOpExec.addProperty(hasForData, indVariableValue);

                Individual fileInd =dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "file-" + idScheme).toString(), fileC);
                // The URL individual is named by the value itself through the private genURI, so
                // two executions using the same value share one URL individual.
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

        for (String pO : exec.getOutputs().keySet()) {

            Object param = exec.getOutputs().get(pO);

            try {

                if (param.equals("nodata://not.a.permanent.data")) {

                    param = execRepMgr.genURI("nodata://not.a.permanent.data", "-volatileUri");
                } else if (param instanceof String) {
                    logger.debug("String output : " + param.toString());
                }

                // Outputs mirror inputs but are typed as output variables and linked through
                // hasForResult.
                Individual indVariableValue = dataModel.createIndividual(execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "variableValue-" + idScheme).toString(), outVariableC);
                indVariableValue.addComment(dataModel.createTypedLiteral(param));
                indWsOpExec.addProperty(hasForResult, indVariableValue);

                // Every output file is typed medical-image-file and gets a medical image
                // expression that it realizes, whatever the value is.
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

                // Suffix check on the value: ".../job/std.out" gets no dataset, while
                // ".../job/result.nii" gets a dataset linked to its URL, its expression and the
                // study.
                if (!param.toString().endsWith("std.out") && !param.toString().endsWith("std.err")) { //XXX These filters are too coarse!!!
                    //Standard streams are not registered as produced datasets
                    producedDatasetId = execRepMgr.genURI("http://neurolog.techlog.anr.fr/processingtoolexec#", "dataset-" + idScheme).toString();

                    Individual producedDatasetInd = dataModel.createIndividual(producedDatasetId, datasetC);
                    producedDatasetInd.addProperty(isExpressedBy, urlInd);
                    urlInd.addProperty(expressesAt, producedDatasetInd);

                    producedDatasetInd.addProperty(isExpressedBy, medImExpInd);
                    medImExpInd.addProperty(expressesAt, producedDatasetInd);

                    // createIndividual on the existing study URI only restates its type, so all
                    // datasets of the call attach to the one study node.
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


        // This snapshot is what gets written to the temporary file, the repository and the Corese
        // knowledge base, so all three receive the same statements.
        toStoreSt = dataModel.listStatements().toList();

        //store the originally detected statements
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

        execRepMgr.insert(toStoreSt);
        logger.info(exec.getLabel() + " successfully inserted into the semantic repository backend.");
        //Store also in the local Knowledge Base

        if (queryer instanceof CoreseQueryer) {
            ((CoreseQueryer) queryer).updateCoreseKnowledgeBase(toStoreSt);
            logger.info(exec.getLabel() + " successfully inserted into the semantic repository frontend (Corese).");

        }

        URI res = null;
        try {
            // The result is the workflow URI for a composite execution or the service URI for an
            // atomic one, and null when java.net.URI rejects it.
            res = new URI(indWsOpExec.getURI());
        } catch (URISyntaxException ex) {
            logger.error("URISyntaxException for " + indWsOpExec.getURI());
        }
        return res;
    }

    @Override
    public void updateFileLocation(URL oldURL, URL newURL) {
        logger.info("Updating location " + oldURL.toString() + " with " + newURL.toString());
        // The old URL is inserted verbatim in place of $$MyURL$$; the query's ?x bindings are the
        // candidate file individuals.
        String query = NlogProvenanceQueries.FileWithURL.replace("$$MyURL$$", oldURL.toString());
        List<URI> resUri = new ArrayList<URI>();
        List<String> resString = queryer.querySingleVar(query, "?x");
        for (String s : resString) {
            try {
                resUri.add(new URI(s));
            } catch (URISyntaxException ex) {
                logger.error("Not a valid URI : " + s);
                ex.printStackTrace();
            }
        }

        // The whole repository model is copied into an ontology model so each candidate can be
        // viewed as an Individual and checked for its class.
        OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
        // Passing false takes a write lock, held across the copy and every remove and insert
        // below.
        execRepMgr.getBaseModel().enterCriticalSection(false);
        try {
            m.add(execRepMgr.getBaseModel());
            for (String fileURI : resString) {
                // A URI that is not an individual in the copy yields null and is skipped without a
                // warning.
                Individual i = m.getIndividual(fileURI);

                if (i != null) {
                    // Only medical-image-file individuals are updated; input files, which
                    // registerInvocation types only as file, take the warning branch.
                    if (i.hasOntClass(medicalImageFileC)) {

                        logger.info("Updating location of file " + fileURI);

                        // Iterating over the copy, materialized as a list, keeps the repository
                        // removals below from disturbing the loop.
                        for (Statement st : i.listProperties(isLocatedBy).toList()) {
                            logger.info("Updating URL " + st.getObject().toString());
                            // Only the isLocatedBy statement is replaced, pointing at a plain
                            // resource for the new URL; the reverse locates statement and the old
                            // URL individual stay in the repository.
                            Statement newSt = st.changeObject(ResourceFactory.createResource(newURL.toString()));
                            ArrayList<Statement> sts = new ArrayList<Statement>();
                            sts.add(st);
                            // The old statement is removed before the new one is inserted, each
                            // passed as a one-element list.
                            execRepMgr.remove(sts);
                            ArrayList<Statement> newSts = new ArrayList<Statement>();
                            newSts.add(newSt);
                            execRepMgr.insert(newSts);
                            logger.info("Updated URL " + newSt.getObject().asResource().getURI());

                        }


                    } else {
                        logger.warn(fileURI.toString() + " is not a File individual ! URL update aborted.");
                    }
                }
            }


        } finally {
            execRepMgr.getBaseModel().leaveCriticalSection();

        }
        // The knowledge base is loaded again from the store, so that it holds the new locations
        // instead of the old ones.
        queryer = QueryerFactory.createCoreseQueryer(execRepMgr);

    }

    private String genURI(String s) {
        try {
            // Values with one of these schemes are parsed as-is; any other text is turned into a
            // URI under the simulatedWorkflow namespace.
            if (s.startsWith("file:") || s.startsWith("http:") || s.startsWith("https:") || s.startsWith("nodata:") || s.startsWith("srb:") || s.startsWith("ftp:") || s.startsWith("sftp:") || s.startsWith("gsiftp:") || s.startsWith("lfn:")) {
                URI uri = new URI(s);
                return uri.toString();
            } else {
                logger.warn("Generating a simulation URI for " + s);
                String newS = s;
                // \s removes all whitespace, including tabs and line breaks, before brackets and
                // commas become dashes.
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
            // Any value that still fails to parse, in either branch, maps to this one fixed URI,
            // so all such values share one URL individual.
            return "http://neurolog.techlog.anr.fr/notAValidURI";
        }
    }

    @Override
    public void removeWorkflowInvocation(URI uri) {
        // Always throws; workflow invocations cannot be removed through this writer.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public RDFManager getRDFManager() {
        // Returns the same manager instance that this writer inserts into and locks.
        return execRepMgr;
    }
}
