/*
 * Answers provenance questions about recorded workflow and service executions. It fills the $$…$$
 * markers of OPM query templates with String.replace, runs the text through a Corese KGRAM
 * queryer, and maps each result row onto a SemanticDataItem or one of its subtypes. One of the two
 * init methods must run first. Each one opens an execution repository, dumps the SDB tools
 * repository into a temporary RDF file, builds the queryer from both, then deletes the file. The
 * list methods return items in row order with no de-duplication; most give one item per row.
 */
package fr.callalin.i3s.neusemstore.provenance;

import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.DataSDI;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.InputSDI;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.InvocSDI;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.OutputSDI;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.SemanticDataItem;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.ServiceSDI;
import fr.callalin.i3s.neusemstore.core.utils.semanticdataitems.WorkflowSDI;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.persistence.queryer.CoreseQueryer;
import fr.callalin.i3s.neusemstore.persistence.queryer.Queryer;
import fr.callalin.i3s.neusemstore.persistence.queryer.QueryerFactory;
import fr.callalin.i3s.neusemstore.provenance.queries.OpmProvenanceQueries;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

public class OpmProvenanceReader implements ProvenanceReader {


	/**
	 * Execution repository the queryer runs against; set by initSDB or initTDB and handed out
	 * unchanged by getRDFManager.
	 */
	private RDFManager execRepMgr;
	/**
	 * Always built through createCoreseQueryer; every query method casts it back to CoreseQueryer,
	 * so assigning any other Queryer would raise ClassCastException on the first query.
	 */
	private Queryer queryer;
	private static Logger logger = Logger.getLogger(OpmProvenanceReader.class);


	/**
	 * Points both the execution repository and the tools repository at the same SDB store with one
	 * set of credentials.
	 */
	protected void initSDB(String login, String password, String connectUrl){
		execRepMgr = RDFManagerFactory.createSDBExecutionsRepository(login, password, connectUrl);
		//We extract the content from the SDB
		File toolsDescriptions = null;
		try {
			// The temporary file only carries the tool descriptions into the queryer and needs to
			// live until createCoreseQueryer returns.
			toolsDescriptions = File.createTempFile("baseDesc", ".rdf");
			// Copies the whole tools repository into the file; an IOException here is only printed
			// and initialization carries on.
			RDFManagerFactory.createSDBToolsRepository(login, password, connectUrl).extractToFile(toolsDescriptions.toURI());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		logger.debug("Created RDF repository");
		queryer = QueryerFactory.createCoreseQueryer(execRepMgr, toolsDescriptions);
		// the queryer has loaded the descriptions
		if (toolsDescriptions != null) toolsDescriptions.delete();
		logger.debug("Created Corese queryer");
	}

	/**
	 * Same sequence as initSDB, except executions come from a local TDB directory while tool
	 * descriptions are still read from the SDB store named by the credentials.
	 */
	protected void initTDB(String TDBDir, String login, String password, String connectUrl){
		execRepMgr = RDFManagerFactory.createTDBRepository(TDBDir);
		//We extract the content from the SDB
		File toolsDescriptions = null;
		try {
			toolsDescriptions = File.createTempFile("baseDesc", ".rdf");
			RDFManagerFactory.createSDBToolsRepository(login, password, connectUrl).extractToFile(toolsDescriptions.toURI());
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		logger.debug("Created RDF repository");
		queryer = QueryerFactory.createCoreseQueryer(execRepMgr, toolsDescriptions);
		// the queryer has loaded the descriptions
		if (toolsDescriptions != null) toolsDescriptions.delete();
		logger.debug("Created Corese queryer");
	}

	@Override
	public List<SemanticDataItem> listWorkflowInvocations() {
		String query = OpmProvenanceQueries.wfInvocation;
		// Each row is a map keyed by variable name including its leading question mark, hence keys
		// such as "?x" and "?t".
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			try {
				String serviceUri = res.get("?x");
				String time = res.get("?t");
				// Parses the lexical xsd form of ?t; only DatatypeConfigurationException is
				// caught, so a malformed ?t throws IllegalArgumentException out of the whole
				// method.
				XMLGregorianCalendar c = DatatypeFactory.newInstance().newXMLGregorianCalendar(time);
				// Fields are concatenated without zero padding, and seconds and timezone are
				// dropped: a ?t with month 3, day 5, hour 9 and minute 7 gives the year, then -3-5
				// 9:7, then a space and the URI.
				String label = c.getYear() + "-"+c.getMonth()+"-"+c.getDay()+" "+c.getHour()+":"+c.getMinute()+" "+serviceUri;
				s = new WorkflowSDI(serviceUri, label);
				s.setTip(serviceUri);
				resItems.add(s);
			} catch (DatatypeConfigurationException ex) {
				// A factory failure drops only this row; the loop continues with the next one.
				logger.error("Exception while parsing "+res.get("?t"));
				ex.printStackTrace();
			}
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInputFilesForService(URI uri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listInputFilesForWorkflow(URI uri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listOutputFilesForService(URI uri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listOutputFilesForWorkflow(URI uri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listServiceInvocationsForWorkflow(URI uri) {
		// The workflow execution URI is inserted verbatim into the template text; each row becomes
		// an InvocSDI labelled with its timestamp exactly as in listWorkflowInvocations.
		String query = OpmProvenanceQueries.invocationForWF.replace("$$MyWFExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			try {
				String serviceUri = res.get("?x");
				String time = res.get("?t");
				XMLGregorianCalendar c = DatatypeFactory.newInstance().newXMLGregorianCalendar(time);
				//TODO Use a nice DateFormat object
				String label = c.getYear() + "-"+c.getMonth()+"-"+c.getDay()+" "+c.getHour()+":"+c.getMinute()+" "+serviceUri;
				s = new InvocSDI(serviceUri, label);
				s.setTip(serviceUri);
				resItems.add(s);
			} catch (DatatypeConfigurationException ex) {
				logger.error("Exception while parsing "+res.get("?t"));
				ex.printStackTrace();
			}
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInvoquedServicesForWorkflow(URI uri) {
		// No time is parsed here: the service URI in ?x serves as URI, label and tip of each
		// ServiceSDI.
		String query = OpmProvenanceQueries.invoquedServiceForWorkflow.replace("$$MyWFExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			String serviceUri = res.get("?x");
			String label = serviceUri;
			s = new ServiceSDI(serviceUri, label);
			s.setTip(serviceUri);
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInvoquedServices() {
		// Same row mapping as listInvoquedServicesForWorkflow, but the template is run without any
		// substitution.
		String query = OpmProvenanceQueries.invoquedServices;
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			String serviceUri = res.get("?x");
			String label = serviceUri;
			s = new ServiceSDI(serviceUri, label);
			s.setTip(serviceUri);
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInvocationsForService(URI sUri, URI wfURI) {
		// Fills both the workflow and service markers; each row's ?p becomes URI, label and tip of
		// an InvocSDI.
		String query = OpmProvenanceQueries.invocationForService.replace("$$MyWFExecURI$$", wfURI.toString()).replace("$$MyServiceURI$$", sUri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			String invocationUri = res.get("?p");
			String label = invocationUri;
			s = new InvocSDI(invocationUri, label);
			s.setTip(invocationUri);
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public String describeDatasetAsRDF(URI uri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Queryer getQueryer() {
		return queryer;
	}

	@Override
	public RDFManager getRDFManager() {
		return execRepMgr;
	}

	@Override
	public List<SemanticDataItem> listOutputDatasetsForWorkflowInvocation(URI invocationUri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listOutputDatasetsForServiceInvocation(URI invocationUri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<SemanticDataItem> listInputForService(URI sUri, URI wfURI) {
		// ?in supplies the item URI and ?cI its label for each row.
		String query = OpmProvenanceQueries.inputAllForService.replace("$$MyWFExecURI$$", wfURI.toString()).replace("$$MyServiceURI$$", sUri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new InputSDI(res.get("?in"), res.get("?cI"));
			logger.debug(s);
			// For ?in d1, ?service svc and ?role in1 the tip reads d1 -> svc::in1; a variable
			// absent from the row appears as the text null through string concatenation.
			s.setTip(res.get("?in")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listOutputForService(URI sUri, URI wfURI) {
		// Output counterpart of listInputForService, reading ?out and ?cO.
		String query = OpmProvenanceQueries.outputAllForService.replace("$$MyWFExecURI$$", wfURI.toString()).replace("$$MyServiceURI$$", sUri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new OutputSDI(res.get("?out"), res.get("?cO"));
			logger.debug(s);
			s.setTip(res.get("?out")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInputForServiceInvocation(URI uri) {

		// Same row mapping as listInputForService, but keyed by one service invocation URI instead
		// of a service and workflow pair.
		String query = OpmProvenanceQueries.inputForService.replace("$$MyServiceExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new InputSDI(res.get("?in"), res.get("?cI"));
			logger.debug(s);
			s.setTip(res.get("?in")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listInputForWorkflow(URI uri) {


		// Workflow-level rows use other variable names: ?a2 for the data URI and ?usedContent for
		// its label.
		String query = OpmProvenanceQueries.inputForWF.replace("$$MyWFExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new InputSDI(res.get("?a2"), res.get("?usedContent"));
			logger.debug(s);
			s.setTip(res.get("?a2")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listOutputForServiceInvocation(URI uri) {
		// Output counterpart of listInputForServiceInvocation using ?out and ?cO.
		String query = OpmProvenanceQueries.outputForService.replace("$$MyServiceExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new OutputSDI(res.get("?out"), res.get("?cO"));
			s.setTip(res.get("?out")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listOutputForWorkflow(URI uri) {
		// Workflow outputs are read from ?a1 and ?generatedContent.
		String query = OpmProvenanceQueries.outputForWF.replace("$$MyWFExecURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new OutputSDI(res.get("?a1"), res.get("?generatedContent"));
			s.setTip(res.get("?a1")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listOriginatingData(URI uri) {

		// Runs pathToInputs for one data URI; rows become plain SemanticDataItem objects built
		// from ?a2 and ?a2C.
		String query = OpmProvenanceQueries.pathToInputs.replace("$$MyDataURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new SemanticDataItem(res.get("?a2"), res.get("?a2C"));
			s.setTip(res.get("?a2")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listOriginatingDataOneStep(String data) {
		// Takes a raw string rather than a URI and inserts it unchanged for $$MyData$$, so the
		// caller supplies it in whatever form the template expects; the filled query is logged at
		// info level.
		String query = OpmProvenanceQueries.pathToInputsOneStep.replace("$$MyData$$", data);
		logger.info(query);
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			// Reads ?a1 and ?a1C, the opposite pair to listOriginatingData, and builds DataSDI
			// rather than plain items.
			s = new DataSDI(res.get("?a1"), res.get("?a1C"));
			s.setTip(res.get("?a1")+" -> "+res.get("?service")+"::"+res.get("?role"));
			logger.debug("\n\t"+s.getUri()+"\n\t"+s.getLabel()+"\n\t"+s.getTip());
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listDerivedDataOneStep(String data) {
		// Mirror of listOriginatingDataOneStep over pathToOutputsOneStep.
		String query = OpmProvenanceQueries.pathToOutputsOneStep.replace("$$MyData$$", data);
		logger.info(query);
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);
		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			// Reads ?a2 and ?a2C here, the reverse of the originating one-step lookup.
			s = new DataSDI(res.get("?a2"), res.get("?a2C"));
			s.setTip(res.get("?a2")+" -> "+res.get("?service")+"::"+res.get("?role"));
			logger.debug("\n\t"+s.getUri()+"\n\t"+s.getLabel()+"\n\t"+s.getTip());
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public List<SemanticDataItem> listDerivedData(URI uri) {

		// Counterpart of listOriginatingData, reading ?a1 and ?a1C into plain SemanticDataItem
		// objects.
		String query = OpmProvenanceQueries.pathToOutputs.replace("$$MyDataURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new SemanticDataItem(res.get("?a1"), res.get("?a1C"));
			s.setTip(res.get("?a1")+" -> "+res.get("?service")+"::"+res.get("?role"));
			resItems.add(s);
		}
		return resItems;
	}

	@Override
	public SemanticDataItem listInvoquedServiceForProcess(URI uri) {
		// Expects exactly one row; its ?x fills URI, label and tip of the returned ServiceSDI.
		String query = OpmProvenanceQueries.invoquedServiceForProcess.replace("$$MyProcessURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new ServiceSDI(res.get("?x"),res.get("?x"));
			s.setTip(res.get("?x"));
			resItems.add(s);
		}
		// Two or more rows are logged as an error and give null rather than a pick among them, so
		// callers must handle null.
		if(resItems.size()>1){
			logger.error("A process invocation must refer to only one service");
			return null;
		}
		// No row also gives null, but without logging, so only the log tells the two null cases
		// apart.
		if(resItems.size()==0){
			
			return null;
		}
		return resItems.get(0);
	}
	
	
	public List<SemanticDataItem> listInvoquedDatasetProcessing(URI uri) {
		String query = OpmProvenanceQueries.invoquedDatasetProcessingForService.replace("$$MyServiceURI$$", uri.toString());
		List<Map<String, String>> resultSet = ((CoreseQueryer)queryer).queryKgram(query);

		List<SemanticDataItem> resItems = new ArrayList<SemanticDataItem>();
		SemanticDataItem s;
		for (Map<String, String> res : resultSet){
			s = new SemanticDataItem(res.get("?x"),res.get("?x"));
			s.setTip(res.get("?x"));
			resItems.add(s);
		}
		
		return resItems;
	}

	private boolean existsSemLabelIn(List<SemanticDataItem> items, String label){
		for(SemanticDataItem i : items){
			if(i.getLabel().equals(label)){
				return true;
			}
		}
		return false;
	}

}
