/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.data;

import fr.callalin.i3s.moteur2.processor.InputPort;
import java.util.HashMap;

/** The data a processor received on each input port for one run. */
public class DataLine extends HashMap<InputPort, Data> {
}
