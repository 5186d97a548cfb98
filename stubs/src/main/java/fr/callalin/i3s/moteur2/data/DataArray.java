/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** An array of data, possibly nested. */
public class DataArray extends Data implements Iterable<Data> {
    private final List<Data> items = new ArrayList<Data>();

    public DataArray(Data... items) {
        this.items.addAll(Arrays.asList(items));
    }

    /** The same items with nested arrays opened up. */
    public DataArray flatten() {
        DataArray flat = new DataArray();
        for (Data d : items) {
            if (d instanceof DataArray) flat.items.addAll(((DataArray) d).flatten().items);
            else flat.items.add(d);
        }
        return flat;
    }

    public Iterator<Data> iterator() {
        return items.iterator();
    }

    public String dataString() {
        return items.toString();
    }
}
