/*
 * Records one web service execution as an OPM provenance graph in RDF, stores those statements in
 * a repository, and can later delete the statements tied to a workflow account. The constructor
 * fetches every OPM class and property handle from the given ontology. One of the init methods
 * must then set execRepMgr before registerInvocation or removeWorkflowInvocation is called, since
 * both go through it. registerInvocation builds a fresh in-memory model per call, fills it with
 * account, agent, time, process and relation individuals, and inserts every statement in one
 * batch. removeWorkflowInvocation copies the persisted model, finds individuals whose account
 * property points at the given URI, and removes the statements whose subject is one of them.
 */
package fr.callalin.i3s.neusemstore.provenance;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class OpmProvenanceWriter implements ProvenanceWriter {

    private final String idScheme;
    /**
     * Null until initSDB or one of the initTDB overloads runs; each of those calls replaces it.
     */
    private RDFManager execRepMgr;
    private final OntModel opmOnt;
    /**
     * Replaced at the start of every registerInvocation call, so it only ever holds the graph of
     * the latest invocation.
     */
    private OntModel dataModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
    private static Logger logger = Logger.getLogger(OpmProvenanceWriter.class);
    //classes
    private final OntClass agentC, artifactC, aValueC, processC, wgbC, wcbC, wdfC, usedC;
    /**
     * Both are fetched as object properties; they link a relation individual to the OTime
     * individual made in registerInvocation.
     */
    private final OntProperty startTimeP, timeP;
    private final OntClass roleC, accountC, timeC;
    //object properties
    private final OntProperty aValueP, roleP, causeP, effectP, accountP;
    //data properties
    private final DatatypeProperty contentP, exactlyAtP;

    protected OpmProvenanceWriter(final OntModel domainOntology, final String idScheme) {

        this.idScheme = idScheme;

        // The ontology is kept by reference, and all handles below are resolved once here by name,
        // so those names must exist in domainOntology.
        opmOnt = domainOntology;
        agentC = Util.retrieveClass(opmOnt, "Agent");
        artifactC = Util.retrieveClass(opmOnt, "Artifact");
        aValueC = Util.retrieveClass(opmOnt, "AValue");
        processC = Util.retrieveClass(opmOnt, "Process");
        wgbC = Util.retrieveClass(opmOnt, "WasGeneratedBy");
        wcbC = Util.retrieveClass(opmOnt, "WasControlledBy");
        wdfC = Util.retrieveClass(opmOnt, "WasDerivedFrom");
        usedC = Util.retrieveClass(opmOnt, "Used");
        
        roleC = Util.retrieveClass(opmOnt, "Role");
        accountC = Util.retrieveClass(opmOnt, "Account");
        timeC = Util.retrieveClass(opmOnt, "OTime");

        aValueP = Util.retrieveObjectProperty(opmOnt, "avalue");
        roleP = Util.retrieveObjectProperty(opmOnt, "role");
        causeP = Util.retrieveObjectProperty(opmOnt, "cause");
        effectP = Util.retrieveObjectProperty(opmOnt, "effect");
        accountP = Util.retrieveObjectProperty(opmOnt, "account");
        timeP = Util.retrieveObjectProperty(opmOnt, "time");
        startTimeP = Util.retrieveObjectProperty(opmOnt, "startTime");

        
        contentP = Util.retrieveDataProperty(opmOnt, "content");
        exactlyAtP = Util.retrieveDataProperty(opmOnt, "exactlyAt");

    }

    /**
     * Points the writer at an SDB executions repository built from the given credentials and
     * connection URL.
     */
    protected void initSDB(String login, String password, String connectUrl) {
        execRepMgr = RDFManagerFactory.createSDBExecutionsRepository(login, password, connectUrl);
    }

    /**
     * Uses a TDB repository stored in the given directory.
     */
    protected void initTDB(String TDBDir) {
        execRepMgr = RDFManagerFactory.createTDBRepository(TDBDir);
    }
    
    /**
     * Uses the factory's default TDB repository location.
     */
    protected void initTDB(){
    	execRepMgr = RDFManagerFactory.createDefaultTDBRepository();
    }

    /**
     * Returns the workflow account URI for a composite execution, otherwise the process URI.
     * Returns null when the service semantic ID is null (logged, nothing inserted) or when the
     * chosen URI string is not a valid URI.
     */
    @Override
    public URI registerInvocation(WebServiceExecDTO exec) {
        // A new model per call keeps statements from an earlier invocation from being inserted a
        // second time.
        dataModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
        List<Individual> sourceArtifacts = new ArrayList<>();
        Individual process = null;
        
        // The account uses the workflow semantic ID as its URI, and nearly every individual below
        // links to it through accountP. removeWorkflowInvocation searches on that link.
        Individual wfAccount = dataModel.createIndividual(exec.getWorkflowSemID().toString(), accountC);
        Individual agent = null;
        if (exec.getWsdl() != null)
        {
            agent = dataModel.createIndividual(exec.getWsdl(), agentC);
        } else
        {
            // Without a WSDL, the agent gets a URI that the repository manager generates from the
            // OPM namespace and the name UnknownWSDL.
            agent = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "UnknownWSDL").toString(), agentC);
        }        
        agent.addProperty(accountP, wfAccount);
        // This single OTime individual is shared: it is the start time of WasControlledBy and the
        // time of every Used and WasGeneratedBy. It has no accountP link of its own.
        Individual startTime = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "OTime").toString(), timeC);
        Calendar cal = Calendar.getInstance();
        // Jena turns a Calendar into an xsd:dateTime typed literal.
        cal.setTime(exec.getTimeStamp());
        startTime.addLiteral(exactlyAtP, dataModel.createTypedLiteral(cal));
        
        // The account, agent and time statements created above are only inserted inside this
        // branch. On the null path they are dropped along with the model.
        if (exec.getServiceSemID() != null) {
            process = dataModel.createIndividual(exec.getServiceSemID().toString(), processC);
            process.addProperty(accountP, wfAccount);

            //id, label
            
            process.addComment(dataModel.createTypedLiteral(exec.getLabel()));

            //WasControlledBy
            Individual wcb = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "WasControlledBy").toString(), wcbC);
            wcb.addProperty(effectP, process);
            wcb.addProperty(startTimeP, startTime);
            wcb.addProperty(accountP, wfAccount);
            wcb.addProperty(causeP, agent);
            //0..* Used
            for (String pI : exec.getInputs().keySet()) {
                Object param = exec.getInputs().get(pI);
                if (param != null) {
                    
                    
                    Individual role = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "Role").toString(), roleC);
                    role.addLabel(dataModel.createTypedLiteral(pI));
                    role.addProperty(accountP, wfAccount);
                    Individual value = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "AValue").toString(), aValueC);
                    // The literal's datatype comes from the Java class of the parameter value.
                    value.addLiteral(contentP, dataModel.createTypedLiteral(param));
                    value.addProperty(accountP, wfAccount);
                    Individual artifact = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "Artifact").toString(), artifactC);
                    artifact.addProperty(aValueP, value);
                    artifact.addProperty(accountP, wfAccount);
                    Individual used = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "Used").toString(), usedC);
                    
                    used.addProperty(effectP, process);
                    used.addProperty(causeP, artifact);
                    used.addProperty(roleP, role);                    
                    used.addProperty(accountP, wfAccount);
                    used.addProperty(timeP, startTime);
                    // Input artifacts are collected here for the WasDerivedFrom loop below, which
                    // is why inputs must be handled before outputs.
                    sourceArtifacts.add(artifact);
                    
                }
            }//0..* WasGeneratedBy
            // Outputs mirror the inputs, but the relation is WasGeneratedBy with the artifact as
            // effect and the process as cause, the reverse of Used.
            for (String pO : exec.getOutputs().keySet()) {
                Object param = exec.getOutputs().get(pO);

                if (param != null) {
                    Individual role = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "Role").toString(), roleC);
                    role.addLabel(dataModel.createTypedLiteral(pO));
                    role.addProperty(accountP, wfAccount);
                    Individual value = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "AValue").toString(), aValueC);
                    value.addLiteral(contentP, dataModel.createTypedLiteral(param));
                    value.addProperty(accountP, wfAccount);
                    Individual artifact = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "Artifact").toString(), artifactC);
                    artifact.addProperty(aValueP, value);
                    artifact.addProperty(accountP, wfAccount);

                    Individual wgb = dataModel.createIndividual(execRepMgr.genURI("http://openprovenance.org/ontology#", "WasGeneratedBy").toString(), wgbC);
                    wgb.addProperty(effectP, artifact);
                    wgb.addProperty(causeP, process);
                    wgb.addProperty(roleP, role);
                    wgb.addProperty(accountP, wfAccount);
                    wgb.addProperty(timeP, startTime);
                    
                    //WasDerivedFrom, X1 in inputs
                    for (Individual inArt : sourceArtifacts) {
                        Individual wdf = dataModel.createIndividual(execRepMgr.genURI(
                				"http://openprovenance.org/ontology#", "WasDerivedFrom").toString(), wdfC);
                        wdf.addProperty(effectP, artifact);
                        wdf.addProperty(causeP, inArt);
                        wdf.addProperty(accountP,wfAccount);
                    }
                }
            }
            //register the experience in the triple store
            List<Statement> toStoreSt=dataModel.listStatements().toList();
            // The whole model is inserted in one call, before the return URI is built.
            execRepMgr.insert(toStoreSt);
            try {
                if(exec.isCompositeExecution())
                return new URI(wfAccount.getURI());
                else
                    return new URI(process.getURI());               

            } catch (URISyntaxException ex) {
                // At this point the statements are already in the repository even though null is
                // returned.
                ex.printStackTrace();
                return null;
            }
        } else {
            logger.error("Null service semantic ID for:\n" + exec);
            return null;
        }
    }

    /**
     * Does nothing; all storing is done inside registerInvocation.
     */
    @Override
    public void finishInvocation(URI exec) {
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    @Override
    public void updateFileLocation(URL oldURL, URL newURL) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //********************** utils ****************************
    private boolean existsSemLabelIn(List<SemanticDataItem> items, String label) {
        for (SemanticDataItem i : items) {
            if (i.getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * uri is matched as the object of accountP, so passing the account URI returned for a
     * composite execution selects that workflow's individuals.
     */
    @Override
    public void removeWorkflowInvocation(URI uri) {        
        List<Statement> toRm=new ArrayList<Statement>();
        // enterCriticalSection(false) takes Jena's read lock on the base model. The finally block
        // releases it even when collection or removal throws.
        execRepMgr.getBaseModel().enterCriticalSection(false);
        try{
            Model persistedModel=execRepMgr.getBaseModel();
            // The persisted statements are copied into an OWL Lite model so individuals can be
            // listed and their classes tested. The copy is not changed by the removal.
            OntModel ontModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_LITE_MEM);
            ontModel.add(persistedModel);
            Resource wf=persistedModel.getResource(uri.toString());
            // These two loops only print account and process URIs to standard output; they do not
            // affect what gets removed.
            Iterator<Individual> accountIterator=ontModel.listIndividuals(accountC).toList().iterator();
            while(accountIterator.hasNext())
            {
                OntResource r=accountIterator.next();
                System.out.println(r.getURI());
            }
            Iterator<Individual> processIterator=ontModel.listIndividuals(processC).toList().iterator();
            while(processIterator.hasNext())
            {
                OntResource r=processIterator.next();
                System.out.println(r.getURI());
            }
            Resource res=ontModel.getResource(uri.toString());
            
            logger.debug("For removal: all processes");
            
            logger.debug("For removal: selecting resource with "+wf+" as subject");
            // Agents also carry accountP but match none of the branches below, so their statements
            // stay. The account's own statements are not collected either, because it is only ever
            // an object here.
            ResIterator it=ontModel.listSubjectsWithProperty(accountP, res);
            while(it.hasNext())
            {
                RDFNode node=it.next();
                //normally only individuals are expected
                if(node.isResource())
                {
                    Individual ind=ontModel.getIndividual(node.asResource().getURI());
                        // Each branch gathers every statement with the individual as subject. Only
                        // the first matching class counts, and an individual of none of these
                        // classes is left alone.
                        if(ind.hasOntClass(processC))
                        {
                            logger.debug("Removing process "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(wcbC))
                        {
                            logger.debug("Removing WasControlledBy "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            // The OTime individual has no account link of its own, so its
                            // statements are reached only through the WasControlledBy start time.
                            RDFNode time=ind.getProperty(startTimeP).getObject();
                            toRm.addAll(time.asResource().listProperties().toList());                                    
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(usedC))
                        {
                            logger.debug("Removing UsedBy "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            System.out.println("");
                        }                        
                        else
                        if(ind.hasOntClass(wgbC))
                        {
                            logger.debug("Removing WasGeneratedBy "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(wdfC))
                        {
                            logger.debug("Removing WasDerivedFrom "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(artifactC))
                        {
                            logger.debug("Removing Artifact "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(roleC))
                        {
                            logger.debug("Removing Role "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);                            
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(aValueC))
                        {
                            logger.debug("Removing Value "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);                            
                            System.out.println("");
                        }
                        else
                        if(ind.hasOntClass(timeC))
                        {
                            logger.debug("Removing Time "+ind.getURI());
                            toRm.addAll(ind.listProperties().toList());
                            for(Statement s:ind.listProperties().toList())
                                System.out.println("\t"+s);                            
                            System.out.println("");
                        }                        
                }   
            }
            // Removal happens in one batch after collection has finished.
            execRepMgr.remove(toRm);
        }finally
        {
            execRepMgr.getBaseModel().leaveCriticalSection();
        }        
        // The logged count is the number of statements collected for removal.
        logger.info(toRm.size()+" statements removed");
    }

    @Override
    public RDFManager getRDFManager() {
        return execRepMgr;
    }
}
