/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A named port of a processor. */
public class InputPort {
    private final String name;

    public InputPort(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
