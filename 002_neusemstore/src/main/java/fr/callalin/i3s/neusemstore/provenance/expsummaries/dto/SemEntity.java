package fr.callalin.i3s.neusemstore.provenance.expsummaries.dto;

/**
 * A named thing of an experiment summary with its type.
 */
public class SemEntity {

    private String name;
    private String type;

    /**
     * type appears only in toString, as in "m1 (model)".
     */
    public SemEntity(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
