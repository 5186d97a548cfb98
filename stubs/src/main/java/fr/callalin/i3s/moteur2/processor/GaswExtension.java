/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A processor running a grid application described by a descriptor file. */
public class GaswExtension extends Processor {
    private final String descriptor;

    public GaswExtension(String name, String descriptor) {
        super(name);
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
