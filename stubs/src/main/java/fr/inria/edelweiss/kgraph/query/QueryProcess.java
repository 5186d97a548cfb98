/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgraph.query;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import fr.inria.acacia.corese.api.IEngine;
import org.apache.jena.riot.system.IRIResolver;
import fr.inria.acacia.corese.exceptions.EngineException;
import fr.inria.edelweiss.kgraph.core.Graph;
import fr.inria.edelweiss.kgram.core.Mappings;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs queries on a knowledge base. Queries in Corese's own dialect are first rewritten into
 * standard SPARQL; queries in standard SPARQL pass unchanged.
 */
public class QueryProcess implements IEngine {
    private final Graph graph;

    private QueryProcess(Graph graph) {
        this.graph = graph;
    }

    public static QueryProcess create(Graph graph) {
        return new QueryProcess(graph);
    }

    public Mappings query(String sparql) throws EngineException {
        Query q = new Query();
        // IRIs are taken as written: file:/x stays file:/x
        q.setResolver(IRIResolver.createNoResolve());
        try {
            QueryFactory.parse(q, standard(sparql), null, Syntax.syntaxSPARQL_11);
        } catch (RuntimeException e) {
            throw new EngineException("Cannot read the query:\n" + sparql, e);
        }
        Model model = graph.getModel();
        QueryExecution exec = QueryExecutionFactory.create(q, model);
        // ARQ's implicit-join rewrite empties a NOT EXISTS whose FILTER reads a variable bound outside
        exec.getContext().set(ARQ.optFilterImplicitJoin, false);
        try {
            if (q.isConstructType()) return new Mappings(exec.execConstruct());
            if (q.isDescribeType()) return new Mappings(exec.execDescribe());
            return new Mappings(ResultSetFactory.copyResults(exec.execSelect()));
        } catch (RuntimeException e) {
            throw new EngineException("Cannot run the query:\n" + sparql, e);
        } finally {
            exec.close();
        }
    }

    public Mappings SPARQLQuery(String sparql) throws EngineException {
        return query(sparql);
    }

    private static final String[][] PREFIXES = {
        {"rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"},
        {"rdfs", "http://www.w3.org/2000/01/rdf-schema#"},
        {"xsd", "http://www.w3.org/2001/XMLSchema#"},
        {"owl", "http://www.w3.org/2002/07/owl#"}};

    private static final Pattern TOKEN = Pattern.compile(
        "<[^<>\\s]*>|'[^']*'|\"[^\"]*\"|[?$]\\w+|[A-Za-z_][\\w-]*(?::(?:[\\w.-]*[\\w-])?)?|:[\\w-]*|\\d+(?:\\.\\d+)?|\\S");

    /** Rewrites Corese's own dialect into standard SPARQL. */
    static String standard(String q) {
        // direct:: before a predicate
        q = q.replace("direct::", "");
        // ?v ~ 'text': the value contains the text, ignoring case
        Matcher m = Pattern.compile("(\\?\\w+)\\s*~\\s*'([^']*)'").matcher(q);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(
                "contains(lcase(str(" + m.group(1) + ")), lcase('" + m.group(2) + "'))"));
        q = m.appendTail(sb).toString();
        // a path bound to a variable, with a graph block over it: the path alone is matched
        m = Pattern.compile("::(\\?\\w+)").matcher(q);
        while (m.find()) {
            String v = Pattern.quote(m.group(1));
            q = q.replaceAll("::" + v, "").replaceAll("(?i)graph\\s+" + v + "\\s*\\{[^{}]*\\}\\s*\\.?", "");
            m = Pattern.compile("::(\\?\\w+)").matcher(q);
        }
        // the usual prefixes, used without a PREFIX line
        for (String[] p : PREFIXES)
            if (Pattern.compile("(?<![\\w-])" + p[0] + ":").matcher(q).find()
                && !Pattern.compile("(?i)PREFIX\\s+" + p[0] + ":").matcher(q).find())
                q = "PREFIX " + p[0] + ": <" + p[1] + ">\n" + q;
        return separateTriples(q);
    }

    /** Puts the '.' that the dialect leaves out between triple patterns. */
    private static String separateTriples(String q) {
        // frames: a group pattern holds how many terms its current triple has; an expression holds
        // its parenthesis depth, negated
        Deque<int[]> frames = new ArrayDeque<int[]>();
        List<Integer> dots = new ArrayList<Integer>();
        boolean expression = false, skipTerm = false, pathStep = false;
        Matcher t = TOKEN.matcher(q);
        while (t.find()) {
            String tok = t.group();
            int[] top = frames.peek();
            if (tok.equals("{")) {
                frames.push(new int[] {0});
                expression = false;
                continue;
            }
            if (top == null) continue;
            if (tok.equals("}")) {
                frames.pop();
                if (frames.peek() != null && frames.peek()[0] >= 0) frames.peek()[0] = 0;
                continue;
            }
            if (top[0] < 0) {
                if (tok.equals("(")) top[0]--;
                else if (tok.equals(")") && ++top[0] == 0) frames.pop();
                continue;
            }
            if (expression) {
                if (tok.equals("(")) {
                    frames.push(new int[] {-1});
                    expression = false;
                }
                continue;
            }
            String up = tok.toUpperCase();
            if (up.equals("FILTER") || up.equals("BIND")) {
                top[0] = 0;
                expression = true;
            } else if (up.matches("OPTIONAL|MINUS|UNION|GRAPH|SERVICE|NOT|EXISTS")) {
                top[0] = 0;
                skipTerm = up.equals("GRAPH") || up.equals("SERVICE");
            } else if (tok.equals(".")) {
                top[0] = 0;
            } else if (tok.equals(";")) {
                top[0] = 1;
            } else if (tok.equals(",")) {
                top[0] = 2;
            } else if (tok.equals("/") || tok.equals("|")) {
                pathStep = true;
            } else if (tok.equals("(") || tok.matches("[<?$'\"A-Za-z_:\\d].*")) {
                if (skipTerm || pathStep) {
                    skipTerm = pathStep = false;
                } else {
                    if (top[0] == 3) {
                        dots.add(t.start());
                        top[0] = 0;
                    }
                    top[0]++;
                }
                // a parenthesised path or list is one term
                if (tok.equals("(")) skipParentheses(t);
            }
        }
        StringBuilder out = new StringBuilder(q);
        for (int i = dots.size() - 1; i >= 0; i--) out.insert((int) dots.get(i), ". ");
        return out.toString();
    }

    private static void skipParentheses(Matcher t) {
        int depth = 1;
        while (depth > 0 && t.find()) {
            if (t.group().equals("(")) depth++;
            else if (t.group().equals(")")) depth--;
        }
    }
}
