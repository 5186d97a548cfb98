/*
 * Builds experiment summaries from provenance RDF with the Corese/KGRAM engine. generateRdfSummary
 * loads descriptor (.rdf) and rule (.rq) files from an extracted resource directory, runs each
 * rule over the provenance graph, merges the returned RDF into one Jena model and inserts it into
 * the results repository. generateBeans reads such a summary model and selects each output with
 * its workflow. For each output it then runs three more queries, made by putting the output's id
 * in place of $$out$$, to fill its models, parameters and files. Each call builds its own Corese
 * graph, so only the results manager is shared between calls.
 */
package fr.callalin.i3s.neusemstore.provenance.expsummaries;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import fr.callalin.i3s.neusemstore.core.utils.NeuSemStoreException;
import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.dto.SemEntity;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.dto.SimulatedData;
import fr.inria.acacia.corese.api.IDatatype;
import fr.inria.acacia.corese.exceptions.EngineException;
import fr.inria.edelweiss.kgimport.JenaGraphFactory;
import fr.inria.edelweiss.kgram.core.Mapping;
import fr.inria.edelweiss.kgram.core.Mappings;
import fr.inria.edelweiss.kgraph.core.Graph;
import fr.inria.edelweiss.kgraph.query.QueryProcess;
import fr.inria.edelweiss.kgtool.load.Load;
import fr.inria.edelweiss.kgtool.load.QueryLoad;
import fr.inria.edelweiss.kgtool.print.RDFFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class ExperimentSummary {
	
	private static Logger logger = Logger.getLogger(ExperimentSummary.class); 

	/** The Sparql summary query. */
	protected String SparqlSummary = "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
			+ "PREFIX opmo: <http://openprovenance.org/model/opmo#>"
			+ "PREFIX opmv: <http://purl.org/net/opmv/ns#>"
			+ "PREFIX vip-model: <http://vip.cosinus.anr.fr/vip-model.owl#>"
			+ "PREFIX vip-simulation: <http://vip.cosinus.anr.fr/vip-simulation.owl#>"
			+ "PREFIX vip-simulated-data: <http://vip.cosinus.anr.fr/vip-simulated-data.owl#>"
			+ "SELECT distinct ?out ?tOut ?wf ?tWf ?modelUri WHERE { "
			+ "     ?out vip-simulation:is-a-result-of-at ?wf ."
			+ "     ?out rdf:type ?tOut ."
			+ "     ?wf rdf:type ?tWf."
			+ "FILTER ((?tOut ~ 'vip') && (?tWf ~ 'vip'))}";

	/** The Sparql models. */
	protected String SparqlModels = "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
			+ "PREFIX opmo: <http://openprovenance.org/model/opmo#>"
			+ "PREFIX opmv: <http://purl.org/net/opmv/ns#>"
			+ "PREFIX vip-model: <http://vip.cosinus.anr.fr/vip-model.owl#>"
			+ "PREFIX vip-simulation: <http://vip.cosinus.anr.fr/vip-simulation.owl#>"
			+ "PREFIX vip-simulated-data: <http://vip.cosinus.anr.fr/vip-simulated-data.owl#>"
	    + "SELECT distinct ?cModel ?modelUri ?tModel WHERE { "
			+ "     $$out$$ vip-model:derives-from-model ?modelUri ."
			+ "     OPTIONAL {?modelUri vip-model:is-stored-in-file ?cModel  ."
			+ "     ?modelUri rdf:type ?tModel }."
			+ "}";

	/** The Sparql params. */
	protected String SparqlParams = "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
			+ "PREFIX opmo: <http://openprovenance.org/model/opmo#>"
			+ "PREFIX opmv: <http://purl.org/net/opmv/ns#>"
			+ "PREFIX vip-model: <http://vip.cosinus.anr.fr/vip-model.owl#>"
			+ "PREFIX vip-simulation: <http://vip.cosinus.anr.fr/vip-simulation.owl#>"
			+ "PREFIX vip-simulated-data: <http://vip.cosinus.anr.fr/vip-simulated-data.owl#>"
			+ "SELECT distinct ?param ?tParam WHERE {"
			+ "   {"
			+ "         $$out$$ vip-simulation:derives-from-parameter-value ?pValue ."
			+ "         ?pValue vip-model:has-for-scalar-value ?param ."
			+ "         ?pValue rdf:type ?tParam ."
			+ "     } "
			+ " UNION {"
			+ "         $$out$$ vip-simulation:derives-from-parameter-value ?pValue ."
			+ "         ?pValue vip-model:has-for-string-value ?param ."
			+ "         ?pValue rdf:type ?tParam ."
			+ "     } "
			+ " UNION {"
			+ "          $$out$$ vip-simulation:derives-from-parameter-set ?pSet ."
			+ "         ?pSet vip-model:is-stored-in-file ?param ."
			+ "         ?pSet rdf:type ?tParam ."
			+ "     }"
			+ "FILTER ((?tParam ~ 'vip') || (?tParam ~ 'irisa'))}";

	/** The Sparql files. */
	protected String SparqlFiles = "PREFIX rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
			+ "PREFIX opmo: <http://openprovenance.org/model/opmo#>"
			+ "PREFIX opmv: <http://purl.org/net/opmv/ns#>"
			+ "PREFIX vip-model: <http://vip.cosinus.anr.fr/vip-model.owl#>"
			+ "PREFIX vip-simulation: <http://vip.cosinus.anr.fr/vip-simulation.owl#>"
			+ "PREFIX vip-simulated-data: <http://vip.cosinus.anr.fr/vip-simulated-data.owl#>"
			+ "SELECT distinct ?file ?type WHERE { "
			+ "         $$out$$ vip-model:is-stored-in-file ?file ."
			+ "         $$out$$ rdf:type ?type ."
			+ "}";

	/** The rdf manager. */
	protected RDFManager rdfResultsMgr = null;

	/**
	 * Instantiates a new experiment summary.
	 *
	 * @param rdfMgr
	 *            the rdf mgr
	 */
	public ExperimentSummary(RDFManager rdfMgr) {

		this.rdfResultsMgr = rdfMgr;

	}

	/**
	 * Instantiates a new experiment summary.
	 *
	 * @param login
	 *            the login
	 * @param password
	 *            the password
	 * @param url
	 *            the url
	 */
	public ExperimentSummary(String login, String password, String url) {
		// Builds an SDB-backed results repository from the connection parameters; both
		// generateBeans() and generateRdfSummary read or write through it.
		this.rdfResultsMgr = RDFManagerFactory.createSDBResultsRepository(
				login, password, url);
	}

	/**
	 * Generates the simulated data beans from the results repository.
	 *
	 * @return the list
	 */
	public List<SimulatedData> generateBeans() {
		// Beans come from whatever the repository's base model holds, such as summaries inserted
		// by generateRdfSummary.
		return generateBeans(rdfResultsMgr.getBaseModel());
	}

	/**
	 * Generates the simulated data beans from the given summary model.
	 *
	 * @param rdfSummary
	 *            the base model
	 * @return the list
	 */
	public List<SimulatedData> generateBeans(Model rdfSummary) {

		// A fresh Corese graph per call, so the queries below see only the triples of rdfSummary.
		Graph graph = Graph.create();
		QueryProcess exec = QueryProcess.create(graph);
		Load.create(graph);
		QueryLoad.create();

		List<SimulatedData> simulatedDataList = new ArrayList<SimulatedData>();

		// Copies the Jena model's triples into the Corese graph; every query below runs against
		// this copy.
		JenaGraphFactory.updateGraph(rdfSummary, graph);
		Mappings maps;
		try {
			maps = exec.query(SparqlSummary);

			// Each row yields one bean; since distinct also covers ?tOut and ?tWf, an output with
			// several vip types yields several beans with the same id.
			for (Mapping map : maps) {

				// The id is not passed through getLabel, so it keeps the term's printed form and
				// is pasted as-is into the $$out$$ placeholder of the follow-up queries.
				String id = ((IDatatype) map.getValue("?out")).toString();

				String wf = getLabel(((IDatatype) map.getValue("?wf"))
						.toString());

				String tWf = getLabel(((IDatatype) map.getValue("?tWf"))
						.toString());
				SimulatedData sData = new SimulatedData();
				sData.setId(id);
				sData.setSimulation(wf);

				// Modality comes from the first of these substrings found in the workflow type
				// label, tested in this order; e.g. a label containing both PET and CT becomes
				// PET, and a label with none of them leaves modality unset.
				if (tWf.contains("PET")) {
					sData.setModality(SimulatedData.Modality.PET);
				} else if (tWf.contains("CT")) {
					sData.setModality(SimulatedData.Modality.CT);
				} else if (tWf.contains("US")) {

					sData.setModality(SimulatedData.Modality.US);
				} else if (tWf.contains("MR")) {

					sData.setModality(SimulatedData.Modality.MRI);
				}

				simulatedDataList.add(sData);
			}

			// Second pass: the beans list is complete before any follow-up query runs, and each
			// query is specialised to one output by substituting its id.
			for (SimulatedData simData : simulatedDataList) {

				String sparql = null;

				// MODELS
				sparql = SparqlModels.replace("$$out$$", simData.getId());
				Mappings mapsModels = exec.query(sparql);

				for (Mapping map : mapsModels) {

					// ?cModel and ?tModel sit in one OPTIONAL block, so when they are unbound the
					// model is recorded by its URI with an empty type; otherwise it is recorded by
					// its file and type.
					if (map.getValue("?cModel") == null
							|| map.getValue("?tModel") == null) {
						String modelURI = getLabel(map.getValue("?modelUri")
								.toString());
						simData.getModels().add(new SemEntity(modelURI, ""));
					} else {
						String cModel = getLabel(map.getValue("?cModel")
								.toString());
						String tModel = getLabel(map.getValue("?tModel")
								.toString());
						simData.getModels().add(new SemEntity(cModel, tModel));
					}

				}

				// PARAMETERS
				sparql = SparqlParams.replace("$$out$$", simData.getId());
				// The three UNION branches yield a scalar value, a string value or a parameter-set
				// file, each with its type; rows whose type matches neither vip nor irisa are
				// filtered out.
				Mappings mapsParams = exec.query(sparql);
				for (Mapping map : mapsParams) {

					String param = getLabel(map.getValue("?param").toString());
					String tParam = getLabel(map.getValue("?tParam")
							.toString());

					simData.getParameters().add(new SemEntity(param, tParam));
				}

				// FILES
				sparql = SparqlFiles.replace("$$out$$", simData.getId());
				// Files and types are read from the output itself, so an output with two types and
				// one file gives two entries.
				Mappings mapsFiles = exec.query(sparql);

				for (Mapping map : mapsFiles) {

					String file = getLabel(map.getValue("?file").toString());
					String type = getLabel(map.getValue("?type").toString());
					simData.getFiles().add(new SemEntity(file, type));
				}

				// Prints each completed bean to standard output.
				System.out.println(simData);

			}

		} catch (EngineException ex) {
			// A query failure is logged and ends both loops; beans built so far, possibly only
			// partly filled, are still returned.
			java.util.logging.Logger.getLogger(ExperimentSummary.class.getName()).log(
					Level.SEVERE, null, ex);
		}

		return simulatedDataList;
	}

	/**
	 * Gets the label, stripping enclosing angle brackets or quotes.
	 *
	 * @param s
	 *            the s
	 * @return the label
	 */
	public String getLabel(String s) {
		String label = "";
		if (s.startsWith("<")) {
			label = s.substring(1);
			label = label.substring(0, label.lastIndexOf(">"));
			return label;
		} else if (s.startsWith("\"")) {
			label = s.substring(1);
			label = label.substring(0, label.lastIndexOf("\""));
			return label;
		} else {
			return s;
		}
	}

	/**
	 * Generates a summary of experiment RDF data.
	 *
	 * @param provModel
	 *            the prov model
	 * @return the model
	 */
	public Model generateRdfSummary(Model provModel) {

		// The graph receives the descriptor files first and then the provenance model, so every
		// rule can match across both.
		Graph graph = Graph.create();
		QueryProcess exec = QueryProcess.create(graph);
		Load ld = Load.create(graph);
		QueryLoad ql = QueryLoad.create();
		List<String> rules = new ArrayList<String>();
		Model summary = ModelFactory.createDefaultModel();
		
		File dirRD = null;
		try {
			// On extraction failure, or when the extracted path is not a directory, an empty model
			// is returned and nothing is inserted into the repository.
			dirRD = new File(Util.extractResourceDir("vip"+File.separator+"rules", true));
		} catch (NeuSemStoreException ex) {
			logger.error("impossible to extract rules and descriptors to a temporary directory");
			ex.printStackTrace();
			return summary;
		}
		if (!dirRD.isDirectory()) {
			logger.error(dirRD.getAbsolutePath() + " is not a directory !");
			return summary;
		}
		// .rdf files are loaded into the graph, .rq files are kept as query text, and any other
		// file is ignored; rules run in listFiles order, which the platform does not guarantee.
		for (File f : dirRD.listFiles()) {
			if (f.getAbsolutePath().endsWith(".rdf")) {
				ld.load(f.getAbsolutePath());
			} else if (f.getAbsolutePath().endsWith(".rq")) {
				String rule = ql.read(f.getAbsolutePath());
				rules.add(rule);
			}
		}
		logger.debug(graph.size());

		/** Loading RDF data **/
		JenaGraphFactory.updateGraph(provModel, graph);
		logger.debug("loaded provenance: " + graph.size());

		/** Executing rules **/
		for (String rule : rules) {
			String resRDF = "";
			try {
				Mappings maps = exec.query(rule);
				resRDF = RDFFormat.create(maps).toString();
				InputStream is = new ByteArrayInputStream(resRDF.getBytes("UTF-8"));
				summary.read(is, null);
			} catch (EngineException ex) {
				logger.error("Impossible to execute rule :\n" + rule);
				ex.printStackTrace();
			} catch (Exception ex) {
				logger.error("Error while executing rule and loading RDF resuls.");
				ex.printStackTrace();
			}
		}

		if (logger.isDebugEnabled()) {
		}

		// Inserted even when no rule produced any triples.
		rdfResultsMgr.insert(summary);
		logger.debug("Persisted inferred experiment summary (" + summary.size() + " triples).");

		return summary;

	}

}
