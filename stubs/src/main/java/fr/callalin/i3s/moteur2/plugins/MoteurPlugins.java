/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.plugins;

import java.util.HashMap;
import java.util.Map;

/** The parameters the host holds for each plug-in class, set by the host. */
public class MoteurPlugins {
    private static final Map<String, PluginDescriptor> descriptors = new HashMap<String, PluginDescriptor>();

    /** Sets the parameters of the plug-in of that class name. */
    public static void setParameters(String pluginClass, HashMap<String, String> parameters) {
        descriptors.put(pluginClass, new PluginDescriptor(parameters));
    }

    public static PluginDescriptor getPluginDescriptor(Object plugin) {
        PluginDescriptor d = descriptors.get(plugin.getClass().getName());
        return d != null ? d : new PluginDescriptor(new HashMap<String, String>());
    }

    /** What the host knows of one plug-in. */
    public static class PluginDescriptor {
        private final HashMap<String, String> parameters;

        PluginDescriptor(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        public HashMap<String, String> getParameters() {
            return parameters;
        }
    }
}
