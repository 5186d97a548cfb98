/*
 * Keeps a Corese graph that snapshots a repository's statements when the queryer is built, and
 * answers SPARQL over it. The constructor copies the base model under Jena's read lock and may
 * also load a tools descriptions file. Queries then run only on the graph, so later writes to the
 * repository stay invisible until they are passed to updateCoreseKnowledgeBase. queryKgram turns
 * each answer into a map keyed by the variable names found in the query text, and querySingleVar
 * picks one variable out of those maps.
 */
package fr.callalin.i3s.neusemstore.persistence.queryer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;

import fr.callalin.i3s.neusemstore.persistence.RDFManager;
import fr.inria.acacia.corese.api.IDatatype;
import fr.inria.acacia.corese.api.IEngine;
import fr.inria.acacia.corese.exceptions.EngineException;
import fr.inria.edelweiss.kgimport.JenaGraphFactory;
import fr.inria.edelweiss.kgram.core.Mapping;
import fr.inria.edelweiss.kgraph.core.Graph;
import fr.inria.edelweiss.kgraph.query.QueryProcess;
import fr.inria.edelweiss.kgtool.load.Load;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Queries a Corese knowledge base loaded from a repository's base model, plus the tools
 * descriptions file when one is given. Statements written later reach it through
 * updateCoreseKnowledgeBase.
 */
public class CoreseQueryer implements Queryer {

    private static Logger logger = Logger.getLogger(CoreseQueryer.class);
    private final Graph graph = Graph.create();
    /**
     * Field initializers run in order, so exec is created over the graph above and sees every
     * later update to it.
     */
    private final QueryProcess exec = QueryProcess.create(graph);

    /**
     * Package-private, so instances come from QueryerFactory.
     */
    CoreseQueryer(RDFManager rdfManager, File toolsDescriptions) {
        Model base = rdfManager.getBaseModel();
        // true asks for a read lock, held only while copying, so writers cannot change the model
        // partway through the copy.
        base.enterCriticalSection(true);
        try {
            JenaGraphFactory.updateGraph(base, graph);
        } finally {
            base.leaveCriticalSection();
        }
        if (toolsDescriptions != null) {
            Load.create(graph).load(toolsDescriptions.getAbsolutePath());
        }
        logger.debug("Corese knowledge base loaded: " + graph.size() + " statements");
    }

    /**
     * @return the answers, each a map from "?var" to the bare URI or lexical form
     */
    public List<Map<String, String>> queryKgram(String query) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            for (Mapping m : exec.query(query)) {
                Map<String, String> row = new HashMap<String, String>();
                // Variables come from the query text, not from the answer, so every ?name written
                // anywhere in the query is looked up. Those left unbound in this answer are
                // skipped, and a row may end up empty.
                for (String var : variables(query)) {
                    IDatatype v = m.getValue(var);
                    if (v != null) {
                        row.put(var, v.getLabel());
                    }
                }
                rows.add(row);
            }
        } catch (EngineException ex) {
            // A failing query is logged and returns the rows gathered so far, usually none, so
            // callers cannot tell it apart from a query with no answers.
            logger.error("Error while performing query:\n" + query, ex);
        }
        return rows;
    }

    @Override
    public List<String> querySingleVar(String query, String var) {
        List<String> values = new ArrayList<String>();
        for (Map<String, String> row : queryKgram(query)) {
            if (row.get(var) != null) {
                values.add(row.get(var));
            }
        }
        return values;
    }

    private static List<String> variables(String query) {
        List<String> vars = new ArrayList<String>();
        // Example: 'SELECT ?x WHERE { ?x a ?c }' gives ['?x', '?c'], each name once, in order of
        // first appearance.
        Matcher m = Pattern.compile("\\?\\w+").matcher(query);
        while (m.find()) {
            if (!vars.contains(m.group())) {
                vars.add(m.group());
            }
        }
        return vars;
    }

    public IEngine getCoreseEngine() {
        return exec;
    }

    public void updateCoreseKnowledgeBase(List<Statement> statements) {
        // The statements are wrapped in a fresh in-memory model because updateGraph reads from a
        // Model.
        Model m = ModelFactory.createDefaultModel();
        m.add(statements);
        JenaGraphFactory.updateGraph(m, graph);
    }
}
