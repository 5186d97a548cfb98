/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A step of a workflow. */
public class Processor {
    private final String name;

    public Processor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isInput() {
        return false;
    }

    public boolean isOutput() {
        return false;
    }
}
