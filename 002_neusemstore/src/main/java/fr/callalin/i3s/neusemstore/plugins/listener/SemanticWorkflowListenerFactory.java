/*
 * Reads the plugin's connection settings once, when the factory is built, and hands the resulting
 * provenance writer and results repository to every listener it creates, so all workflows served
 * by one factory write through the same two stores.
 */
package fr.callalin.i3s.neusemstore.plugins.listener;

import com.hp.hpl.jena.ontology.OntModel;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.plugins.ListenerFactoryInterface;
import fr.callalin.i3s.moteur2.plugins.MoteurPlugins;
import fr.callalin.i3s.moteur2.plugins.PluginException;
import fr.callalin.i3s.neusemstore.core.utils.Util;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceManagerFactory;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceWriter;

import java.util.HashMap;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.log4j.Logger;

/**
 * Creates provenance-tracking workflow listeners, configured by the plugin's
 * "login", "password" and "url" parameters.
 */
@PluginImplementation
public class SemanticWorkflowListenerFactory implements ListenerFactoryInterface {
	private static Logger logger = Logger
			.getLogger(SemanticWorkflowListenerFactory.class);

	/**
	 * OPM ontology built before the parameters are read and passed to the provenance writer.
	 */
	private OntModel opmo;
	private ProvenanceWriter provWriter = null;
	private RDFManager resultsManager = null;

	public SemanticWorkflowListenerFactory() {
		this.opmo = Util.createJenaOPMOntology();

		String login = null;
		String password = null;
		String url = null;

		HashMap<String, String> parameters = MoteurPlugins
				.getPluginDescriptor(this).getParameters();
		login = parameters.get("login");
		password = parameters.get("password");
		url = parameters.get("url");

		logger.debug("Initializing the provenance manager with " + login
				+ " url " + url);

		// If any of the three settings is missing, only a warning is logged: provWriter and
		// resultsManager stay null and each listener is built with null stores.
		if ((login == null) || (password == null) || (url == null)) {
			logger.warn("Please configure the moteur-provenance-plugin by setting \"login\", \"password\", and \"url\" parameters in the preferences");
		} else {
			// Both stores are opened with the same login, password and url.
			this.provWriter = ProvenanceManagerFactory
					.createOpmProvenanceTDBWriter(login, password, url,
							this.opmo, "");
			resultsManager = RDFManagerFactory.createSDBResultsRepository(
					login, password, url);
		}
	}
	
	@Override
	public WorkflowListener createWorkflowListner(Workflow workflow)
			throws PluginException {
		// A fresh listener per workflow, so per-run state such as the run URI is not shared
		// between workflows, while the two stores are.
		return new SemanticWorkflowListener(provWriter, resultsManager);
	}

}
