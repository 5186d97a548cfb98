/* Stand-in for the Corese 3 SPARQL engine (not served by any registry): the work is handed on to Jena ARQ. */
package fr.inria.edelweiss.kgtool.print;

import fr.inria.edelweiss.kgram.core.Mappings;

/** Prints the graph a CONSTRUCT or DESCRIBE query built, as RDF/XML. */
public class RDFFormat {
    private final Mappings maps;

    private RDFFormat(Mappings maps) {
        this.maps = maps;
    }

    public static RDFFormat create(Mappings maps) {
        return new RDFFormat(maps);
    }

    public String toString() {
        return maps.toSPARQLResult();
    }
}
