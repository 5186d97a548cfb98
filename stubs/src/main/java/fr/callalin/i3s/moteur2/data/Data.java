/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.data;

/** A piece of data flowing through a workflow. */
public abstract class Data {

    public boolean isEndOfArray() {
        return false;
    }

    public boolean isVoid() {
        return false;
    }

    public abstract String dataString();

    public String toString() {
        return dataString();
    }
}
