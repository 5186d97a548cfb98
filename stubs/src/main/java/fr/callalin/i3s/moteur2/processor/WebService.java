/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A processor calling a web service described by a WSDL. */
public class WebService extends Processor {
    private final String wsdl;

    public WebService(String name, String wsdl) {
        super(name);
        this.wsdl = wsdl;
    }

    public String getWSDL() {
        return wsdl;
    }
}
