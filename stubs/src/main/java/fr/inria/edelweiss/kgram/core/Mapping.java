/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgram.core;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.RDFNode;
import fr.inria.acacia.corese.api.IDatatype;

/** One row of a SELECT answer. */
public class Mapping {
    private final QuerySolution row;

    Mapping(QuerySolution row) {
        this.row = row;
    }

    /** The value of "?v", or null when it is unbound. */
    public IDatatype getValue(String var) {
        final RDFNode n = row.get(var.substring(1));
        if (n == null) return null;
        return new IDatatype() {
            public String getLabel() {
                if (n.isLiteral()) return n.asLiteral().getLexicalForm();
                return n.isURIResource() ? n.asResource().getURI() : n.asResource().getId().getLabelString();
            }

            public String toString() {
                if (n.isLiteral()) return "\"" + getLabel() + "\"";
                return n.isURIResource() ? "<" + getLabel() + ">" : "_:" + getLabel();
            }
        };
    }
}
