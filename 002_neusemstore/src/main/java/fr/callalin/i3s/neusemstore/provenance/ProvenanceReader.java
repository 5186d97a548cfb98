/*
 * Read side of provenance storage, with query methods that return lists of SemanticDataItem for
 * invocations, services, workflows, their inputs and outputs, and derivation links between data.
 * It also offers an RDF description of a dataset, a Queryer and the repository manager. Most
 * methods take URIs.
 */
package fr.callalin.i3s.neusemstore.provenance;

import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.queryer.Queryer;

import java.net.URI;
import java.util.List;

public interface ProvenanceReader {

    //************GLOBAL METHODS****************/
    
    public List<SemanticDataItem> listWorkflowInvocations();
   
    public List<SemanticDataItem> listInputFilesForService(URI service);

    public List<SemanticDataItem> listInputFilesForWorkflow(URI workflow);

    public List<SemanticDataItem> listInputForServiceInvocation(URI invocation);

    public List<SemanticDataItem> listInputForService(URI service, URI workflow);

    public List<SemanticDataItem> listInputForWorkflow(URI workflow);

    /**
     * listOriginatingData takes a URI while its one-step counterpart takes a String; the same
     * holds for the listDerivedData pair.
     */
    public List<SemanticDataItem> listOriginatingData(URI data);

    public List<SemanticDataItem> listOriginatingDataOneStep(String data);

    public List<SemanticDataItem> listDerivedData(URI data);

    public List<SemanticDataItem> listDerivedDataOneStep(String data);

    public List<SemanticDataItem> listOutputFilesForService(URI service);

    public List<SemanticDataItem> listOutputFilesForWorkflow(URI workflow);

    public List<SemanticDataItem> listOutputForServiceInvocation(URI invocation);

    public List<SemanticDataItem> listOutputForService(URI service, URI workflow);

    public List<SemanticDataItem> listOutputForWorkflow(URI workflow);

    public List<SemanticDataItem> listOutputDatasetsForWorkflowInvocation(URI workflowInvocationID);
    
    public List<SemanticDataItem> listOutputDatasetsForServiceInvocation(URI serviceInvocationID);
    
    public List<SemanticDataItem> listServiceInvocationsForWorkflow(URI workflowInvocationID);

    /**
     * Unlike the other list methods, this one returns a single item.
     */
    public SemanticDataItem listInvoquedServiceForProcess(URI prvProcess);
    
    public List<SemanticDataItem> listInvoquedServicesForWorkflow(URI workflow);

    public List<SemanticDataItem> listInvoquedServices();

    public List<SemanticDataItem> listInvocationsForService(URI serviceUri, URI workflowInvocation);

    /**
     * Returns the description as a String rather than as items.
     */
    public String describeDatasetAsRDF(URI dataURI);

    public Queryer getQueryer();
    
    public RDFManager getRDFManager();
}
