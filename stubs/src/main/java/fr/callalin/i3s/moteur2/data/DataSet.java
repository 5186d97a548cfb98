/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.data;

import fr.callalin.i3s.moteur2.processor.Input;
import java.util.HashMap;
import java.util.Map;

/** The input data of a workflow: an array of values per workflow input. */
public class DataSet {
    private final Map<Input, DataArray> data = new HashMap<Input, DataArray>();

    public Map<Input, DataArray> getData() {
        return data;
    }
}
