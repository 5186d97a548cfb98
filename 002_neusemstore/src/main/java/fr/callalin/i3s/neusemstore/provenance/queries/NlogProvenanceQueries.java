package fr.callalin.i3s.neusemstore.provenance.queries;

/**
 * Queries over the NeuroLOG provenance graph that NlogProvenanceWriter.registerInvocation writes:
 * an execution node has-for-data-at its input variable values and has-for-result-at its output
 * ones; each value is-expressed-by-at a URL that locates a file; the datasets an execution
 * produced are expressed by the same URL; atomic executions are a part of their workflow run.
 * The domain ontology is handed in by the library's caller, so its terms are matched by local
 * name, whatever their namespace. Each query selects ?x, and the caller replaces its $$...$$
 * placeholder.
 */
public class NlogProvenanceQueries {

    /** The term ?v has the local name name. */
    private static String is(String v, String name) {
        // The regex is anchored at the end after '#' or '/': "ns#dataset" matches, but
        // "ns#sub-dataset" does not. name goes into the regex unescaped, so it must hold no regex
        // metacharacters other than '-'.
        return " FILTER regex(str(" + v + "), '[#/]" + name + "$')\n";
    }

    /** ?s is linked to ?o by the property of local name name. */
    private static String link(String s, String name, String o, String p) {
        // The property is a variable filtered by local name. Each link in one query needs its own
        // variable, because reusing ?p would force two links onto the same property.
        return " " + s + " " + p + " " + o + " ." + is(p, name);
    }

    /** The execution ?e is the run, or a part of the run. */
    private static String partOf(String run) {
        // The BIND branch counts the run itself as ?e, so values recorded on the run are found
        // along with those of its parts.
        return " { BIND(" + run + " AS ?e) } UNION {" + link("?e", "is-a-part-of", run, "?pp") + "}\n";
    }

    /**
     * DISTINCT makes a value reached both through the run and through a part appear once. Only ?x
     * is selected.
     */
    private static final String SELECT = "SELECT DISTINCT ?x WHERE {\n";

    // all workflow runs: executions that are no part of another
    public static String invocationWF = SELECT
            + " ?x a ?c ." + is("?c", "ws-operation-execution")
            + " FILTER NOT EXISTS {" + link("?x", "is-a-part-of", "?w", "?p") + "}\n}";

    // all executions
    public static String invocationAll = SELECT + " ?x a ?c ." + is("?c", "ws-operation-execution") + "}";

    // the service executions of a workflow run
    public static String invocationForWF = SELECT + link("?x", "is-a-part-of", "<$$MyWFExecURI$$>", "?p") + "}";

    // input and output variable values of an execution
    public static String inputs = SELECT + link("<$$MyServiceExecURI$$>", "has-for-data-at", "?x", "?p") + "}";

    /**
     * The placeholder sits inside <...>, so its replacement must be a bare URI.
     */
    public static String outputs = SELECT + link("<$$MyServiceExecURI$$>", "has-for-result-at", "?x", "?p") + "}";

    // input and output variable values of a workflow run and of its parts
    public static String inputForWF = SELECT + partOf("<$$MyWFExecURI$$>")
            + link("?e", "has-for-data-at", "?x", "?p") + "}";

    /**
     * Outputs of the run and of each of its parts.
     */
    public static String outputForWF = SELECT + partOf("<$$MyWFExecURI$$>")
            + link("?e", "has-for-result-at", "?x", "?p") + "}";

    // input variable values of the execution that produced an output variable value
    public static String InputsFromOutput = SELECT + link("?e", "has-for-result-at", "<$$MyOutputURI$$>", "?p1")
            + link("?e", "has-for-data-at", "?x", "?p2") + "}";

    /** The files located by the URL expressing the value ?v of the execution ?e. */
    private static String files(String e, String direction) {
        // Path from execution to value to URL to file, with three links and three property
        // variables.
        return link(e, direction, "?v", "?p1") + link("?v", "is-expressed-by-at", "?u", "?p2")
                + link("?u", "locates", "?x", "?p3");
    }

    public static String inputFiles = SELECT + files("<$$MyServiceExecURI$$>", "has-for-data-at") + "}";

    public static String outputFiles = SELECT + files("<$$MyServiceExecURI$$>", "has-for-result-at") + "}";

    public static String inputFilesForWF = SELECT + partOf("<$$MyWFExecURI$$>") + files("?e", "has-for-data-at") + "}";

    public static String outputFilesForWF = SELECT + partOf("<$$MyWFExecURI$$>") + files("?e", "has-for-result-at") + "}";

    /** The datasets expressed by the URL of an output value of the execution ?e. */
    private static String datasets(String e) {
        // ?x is the dataset that shares the output value's URL, not the value itself.
        return link(e, "has-for-result-at", "?v", "?p1") + link("?v", "is-expressed-by-at", "?u", "?p2")
                + link("?x", "is-expressed-by-at", "?u", "?p3") + " ?x a ?c ." + is("?c", "dataset");
    }

    public static String datasetForServiceInvoc = SELECT + datasets("<$$MyServiceExecURI$$>") + "}";

    /**
     * Datasets from outputs of the run and of each of its parts.
     */
    public static String datasetForWFInvoc = SELECT + partOf("<$$MyWFExecURI$$>") + datasets("?e") + "}";

    /**
     * Every dataset, whichever execution produced it.
     */
    public static String datasetAll = SELECT + " ?x a ?c ." + is("?c", "dataset") + "}";

    // the files located by a URL
    public static String FileWithURL = SELECT + link("?x", "is-located-by", "<$$MyURL$$>", "?p") + "}";

    // the statements about a dataset, as RDF
    public static String describeDataset = "DESCRIBE <$$MyDatasetURI$$>";
}
