/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.processor;

/** A processor running a script. */
public class Beanshell extends Processor {

    public Beanshell(String name) {
        super(name);
    }
}
