/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.data;

/** One value; void when it holds none. */
public class DataItem extends Data {
    private final Object value;

    public DataItem(Object value) {
        this.value = value;
    }

    public boolean isArray() {
        return value != null && value.getClass().isArray();
    }

    public boolean isVoid() {
        return value == null;
    }

    public Object getValue() {
        return value;
    }

    public String dataString() {
        return String.valueOf(value);
    }
}
