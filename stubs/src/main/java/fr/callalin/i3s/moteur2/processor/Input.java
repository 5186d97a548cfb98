/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A workflow input: it only hands data in. */
public class Input extends Processor {

    public Input(String name) {
        super(name);
    }

    public boolean isInput() {
        return true;
    }
}
