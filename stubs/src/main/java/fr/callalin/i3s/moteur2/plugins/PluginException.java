/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.plugins;

/** A plug-in could not do what the engine asked. */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
