/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.DataSet;

/** One workflow run. */
public class Workflow {
    private final String name;
    private final int id;
    private final DataSet dataSet;

    public Workflow(String name, int id, DataSet dataSet) {
        this.name = name;
        this.id = id;
        this.dataSet = dataSet;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
