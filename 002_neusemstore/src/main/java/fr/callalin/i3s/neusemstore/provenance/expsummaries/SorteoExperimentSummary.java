/*
 * Runs a command-line summary over a TDB provenance store. main requires exactly two arguments and
 * turns off every log4j logger. It then connects to a MySQL SDB results repository, opens the TDB
 * store named by the second argument and prints each triple from generateSummaryBeans between
 * separator lines.
 */
package fr.callalin.i3s.neusemstore.provenance.expsummaries;

import com.hp.hpl.jena.rdf.model.Model;

import fr.callalin.i3s.neusemstore.persistence.RDFManagerFactory;
import fr.callalin.i3s.neusemstore.provenance.expsummaries.dto.ExpeSummaryTriple;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SorteoExperimentSummary extends ExperimentSummary { 

	private static Logger logger = Logger.getLogger(SorteoExperimentSummary.class);

	public SorteoExperimentSummary(String login, String password, String url) {
		super(login, password, url);
	}
	
	/**
	 * Returns null for any model, so callers must check for null before iterating.
	 */
	@Deprecated
	public List<ExpeSummaryTriple> generateSummaryBeans(Model provModel) {
			return null;
	}

	public static void main(String[] args) {
		// With any argument count other than two, the usage text is printed and the JVM exits with
		// status 0.
		if (args.length != 2) { 
			System.out.println("*******************************************");
			System.out.println("Usage : java -jar NeuSemStore-provenance.jar pathSemDescriptorsDir pathProvenanceTDBDir");
			System.out.println("*******************************************");
			System.exit(0);
		}

		// Silence all loggers
		List<Logger> loggers = Collections.<Logger>list(LogManager.getCurrentLoggers());
		loggers.add(LogManager.getRootLogger());
		for ( Logger logger : loggers ) {
			logger.setLevel(Level.OFF);
		}

		SorteoExperimentSummary expeSummary = 
				new SorteoExperimentSummary("root", "<password>", "jdbc:mysql://localhost:8889/SDB-vip-results");

		String pathDesc = args[0];
		String pathProv = args[1];

		// The second argument is the TDB directory whose base model is summarised.
		Model model = RDFManagerFactory.createTDBRepository(pathProv).getBaseModel();
		List<ExpeSummaryTriple> summary = expeSummary.generateSummaryBeans(model);

		System.out.println("*******************************************");
		// With a null result only the two separator lines are printed.
		if (summary != null) {
			for (ExpeSummaryTriple t : summary) {
				System.out.println(t);
			}
		}
		System.out.println("*******************************************");
	}

}
