/*
 * Records provenance for a workflow run by turning engine callbacks into execution records and
 * writing each through a shared provenance writer. executionStarted must run first: it picks the
 * run's semantic URI and registers a composite record holding the workflow's flattened input data.
 * Each processorRan then builds a non-composite record for one processor run, tagged with that
 * same run URI, with a descriptor URI chosen by processor kind. executionCompleted closes the run
 * under that URI and derives an experiment summary from the provenance writer's base model.
 */
package fr.callalin.i3s.neusemstore.plugins.listener;

import com.hp.hpl.jena.rdf.model.Model;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.GaswExtension;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WebService;
import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceWriter;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.ExperimentSummary;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SemanticWorkflowListener implements WorkflowListener {
	private static Logger logger = Logger
			.getLogger(SemanticWorkflowListener.class);

	/**
	 * Engine-side workflow id, copied in executionStarted and used in the composite record's label
	 * and as its start-time key.
	 */
	private int workflowMoteurID = 0;
	/**
	 * Semantic URI of the current run; set in executionStarted and read by processorRan and
	 * executionCompleted, so it is still null if they run before it.
	 */
	private URI workflowSemID;
	/**
	 * Start times keyed by the workflow id as a string for the run and by the underscored
	 * processor name for each processor run, so a later run of the same processor replaces the
	 * earlier time; serviceURIs below is keyed by name the same way.
	 */
	private HashMap<String, Date> startTS = new HashMap<String, Date>();
	private HashMap<String, Date> endTS = new HashMap<String, Date>();
	private HashMap<String, URI> serviceURIs = new HashMap<String, URI>();

	private ProvenanceWriter provWriter;
	private RDFManager resultsMgr;

	public SemanticWorkflowListener(ProvenanceWriter provMgr, RDFManager resultsMgr) {
		logger.debug("Initializing the domain ontology");
		this.provWriter = provMgr;
		this.resultsMgr = resultsMgr;
	}

	@Override
	public void executionStarted(Workflow workflow, int id, int key) {

		logger.info("Start of WF " + workflow.getName());

		this.workflowMoteurID = workflow.getId();

		try {
			// A working directory holding a character the URI constructor rejects, such as a
			// space, makes this throw, and the fallback below then asks the RDF manager for a
			// generated URI instead.
			this.workflowSemID = new URI("file:" + System.getProperty("user.dir") + "#"
					+ UUID.randomUUID().toString());

			logger.info("Provided ID : " + this.workflowSemID.toString());
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
			logger.warn("Impossible to generate an URI from the current directory, generating an alternate URI");
			this.workflowSemID = this.provWriter.getRDFManager().genURI(
					"http://neurolog.techlog.anr.fr/processingtoolexec#",
					"workflow");
		}

		WebServiceExecDTO wfExec = new WebServiceExecDTO();
		wfExec.setLabel("workflow-" + this.workflowMoteurID);
		wfExec.setWorkflowSemID(this.workflowSemID);
		wfExec.setCompositeExecution(true);
		wfExec.setExecutionID(String.valueOf(workflow.getId()));

		Date now = Calendar.getInstance().getTime();
		wfExec.setTimeStamp(now);
		this.startTS.put(String.valueOf(this.workflowMoteurID), now);

		// Each workflow input maps to a DataArray that is flattened, and every element's string
		// form is added under the input's name; inputs whose array is null are skipped.
		for (Map.Entry e : workflow.getDataSet().getData().entrySet()) {
			String label = ((Input) e.getKey()).getName();
			DataArray arr = (DataArray) e.getValue();
			if (arr != null) {
				Iterator<Data> it = arr.flatten().iterator();
				while (it.hasNext()) {
					Data d = it.next();
					String value = d.toString();
					wfExec.getInputs().put(label, value);
				}
			}
		}

		logger.debug("Registering " + wfExec.getLabel() + " invocation");
		// The returned URI is only logged; processor records refer to the run through
		// workflowSemID.
		URI uri = this.provWriter.registerInvocation(wfExec);
		logger.debug("Registered " + uri);
	}

	@Override
	public void processorRun(Workflow workflow, Processor processor) {
	}

	@Override
	public void processorRan(Workflow workflow, Processor processor, int nruns,
			boolean completed, DataLine line, HashMap<OutputPort, Data> produced) {
		// Descriptor URI chosen by processor kind; it stays null only if the matching URI
		// construction below throws.
		URI wsdl = null;
		// Build a descriptor URI depending on the kind of processor
		if (processor instanceof WebService) {
			try {
				wsdl = new URI(((WebService) processor).getWSDL().toString());
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				logger.error("Error while creating the Web Service descriptor URI");
			}
		} else if (processor instanceof GaswExtension) {
			// GASW descriptors starting with a slash are taken as logical file names, e.g.
			// /grid/tool.xml becomes lfn:/grid/tool.xml; any other descriptor is parsed as it is.
			try {
				if (((GaswExtension) processor).getDescriptor().toString()
						.startsWith("/")) {
					wsdl = new URI("lfn:"
							+ ((GaswExtension) processor).getDescriptor()
									.toString());
				} else
					wsdl = new URI(((GaswExtension) processor).getDescriptor()
							.toString());
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				logger.error("Error while creating the GASW descriptor URI");
			}
		} else if (processor instanceof Beanshell) {
			try {
				wsdl = new URI(("http://beanshell/" + processor.getName())
						.replaceAll(" ", "_"));
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				logger.error("Error while creating the beanshell descriptor URI");
			}
		} else {
			try {
				wsdl = new URI(("http://moteur.processor/" + processor
						.getName()).replaceAll(" ", "_"));
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				logger.error("Error while creating the processor URI");
			}
		}

		// Input and output processors get no record of their own; only processors that are neither
		// are registered.
		if (!processor.isInput() && !processor.isOutput()) {
			logger.info("Ran processor " + processor.getName());

			String procName = processor.getName().replaceAll("\\s+", "_");
			WebServiceExecDTO wsExec = new WebServiceExecDTO();
			wsExec.setLabel(procName);
			// Reached only after a URI construction above threw; the random UUID keeps this
			// fallback descriptor distinct per run.
			if (wsdl == null) {
				try {
					logger.warn(processor.getName()
							+ processor
							+ " processor is neither a beanshell or a web-service, generic wsdl generated.");
					wsdl = new URI("http://moteur.processor/"
							+ UUID.randomUUID().toString());
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
					logger.error("Error while creating the processor URI");
				}
			}
			wsExec.setWsdl(wsdl.toString());
			wsExec.setWorkflowSemID(this.workflowSemID);

			wsExec.setServiceSemID(this.provWriter.getRDFManager().genURI(
					"http://neurolog.techlog.anr.fr/processingtoolexec#",
					procName));

			wsExec.setCompositeExecution(false);
			this.serviceURIs.put(wsExec.getLabel(), wsExec.getServiceSemID());
		
			Date now = Calendar.getInstance().getTime();
			wsExec.setTimeStamp(now);
			this.startTS.put(procName, now);

			// Only plain values are recorded: end-of-array and void markers are dropped, a
			// DataItem that is itself an array is ignored, and a DataArray is flattened so each
			// non-array DataItem in it is added under the port name; other elements are only
			// logged.
			if (line != null) {
				for (Map.Entry<InputPort, Data> e : line.entrySet()) {
					InputPort ip = e.getKey();
					Data d = e.getValue();

					if (!d.isEndOfArray() && (!d.isVoid())) {
						if (d instanceof DataItem) {
							DataItem item = (DataItem) d;
							if (!item.isArray()) {
								wsExec.getInputs().put(ip.getName(),
										item.getValue());
							}
						} else if (d instanceof DataArray) {
							DataArray da = ((DataArray) d).flatten();
							Iterator<Data> it = da.iterator();
							while (it.hasNext()) {
								Data dItem = it.next();
								if (dItem instanceof DataItem) {
									DataItem item = (DataItem) dItem;
									if (!item.isArray()) {
										wsExec.getInputs().put(ip.getName(),
												item.getValue());
									}
								} else {
									logger.warn("Array item : "
											+ dItem.dataString());
								}
							}
						}
					}
				}
			}

			// Produced outputs go through the same filtering as the inputs, keyed by output port
			// name.
			if (produced != null) {
				for (Map.Entry<OutputPort, Data> e : produced.entrySet()) {
					OutputPort op = e.getKey();
					Data d = e.getValue();

					if (!d.isEndOfArray() && (!d.isVoid())) {
						if (d instanceof DataItem) {
							DataItem item = (DataItem) d;
							if (!item.isArray()) {
								wsExec.getOutputs().put(op.getName(),
										item.getValue());
							}
						} else if (d instanceof DataArray) {
							DataArray da = ((DataArray) d).flatten();
							Iterator<Data> it = da.iterator();
							while (it.hasNext()) {
								Data dItem = it.next();
								if (dItem instanceof DataItem) {
									DataItem item = (DataItem) dItem;
									if (!item.isArray()) {
										wsExec.getOutputs().put(op.getName(),
												item.getValue());
									}
								} else {
									logger.warn("Array item : "
											+ dItem.dataString());
								}
							}
						}
					}
				}

			}
			// A run with no plain input or output value, for instance one whose line holds only
			// void data, is logged and not written.
			if ((wsExec.getOutputs().size() <= 0)
					&& (wsExec.getInputs().size() <= 0)) {
				logger.debug("Processor " + procName
						+ " not registered on null input and null output !");
			} else {
				this.provWriter.registerInvocation(wsExec);
			}
		}
	}

	@Override
	public void processorFailed(Workflow workflow, Processor processor,
			int nfailures, boolean completed, String error) {
	}

	@Override
	public void processorReceived(Workflow workflow, Processor processor,
			String port, DataItem item) {
	}

	@Override
	public void executionCompleted(Workflow workflow, boolean completed) {
		logger.info("Finnished provenance tracking");
		// Closes the run under the same URI carried by every record of it, then logs how many
		// statements the provenance model holds.
		this.provWriter.finishInvocation(workflowSemID);
		logger.info(provWriter.getRDFManager().countStatements()
				+ " statements registered");
		logger.info("Inferring workflow summary");
		// The summary is inferred from the whole provenance base model, with the results manager
		// given to the summary builder; only its triple count is logged.
		ExperimentSummary expeSummary = new ExperimentSummary(this.resultsMgr);
		Model inferredTriples = expeSummary.generateRdfSummary(this.provWriter
				.getRDFManager().getBaseModel());
		logger.info("Persisted workflow summary: " + inferredTriples.size());
	}

}
