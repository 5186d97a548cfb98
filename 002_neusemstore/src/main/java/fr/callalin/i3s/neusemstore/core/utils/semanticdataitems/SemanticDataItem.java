package fr.callalin.i3s.neusemstore.core.utils.semanticdataitems;

/**
 * A resource of the store as shown to a user: its URI, a label and a tip.
 */
public class SemanticDataItem {

    private String uri;
    private String label;
    private String tip;

    /**
     * The URI cannot change after construction. The tip stays null until setTip is called.
     */
    public SemanticDataItem(String uri, String label) {
        this.uri = uri;
        this.label = label;
    }

    public String getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        return label + " <" + uri + ">";
    }
}
