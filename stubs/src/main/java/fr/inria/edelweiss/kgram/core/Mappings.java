/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgram.core;

import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.ResultSetRewindable;
import com.hp.hpl.jena.rdf.model.Model;
import fr.inria.acacia.corese.api.IResults;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The answer to a query: the rows of a SELECT, or the graph of a CONSTRUCT or DESCRIBE. */
public class Mappings implements Iterable<Mapping>, IResults {
    private final List<Mapping> rows = new ArrayList<Mapping>();
    private final ResultSetRewindable select;
    private final Model graph;

    public Mappings(ResultSetRewindable select) {
        this.select = select;
        this.graph = null;
        while (select.hasNext()) rows.add(new Mapping(select.next()));
    }

    public Mappings(Model graph) {
        this.select = null;
        this.graph = graph;
    }

    public Iterator<Mapping> iterator() {
        return rows.iterator();
    }

    public String toSPARQLResult() {
        if (graph == null) {
            select.reset();
            return ResultSetFormatter.asXMLString(select);
        }
        StringWriter w = new StringWriter();
        graph.write(w, "RDF/XML");
        return w.toString();
    }
}
