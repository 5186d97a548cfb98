/*
 * Holds what is known about one piece of simulated data: its id, the simulation that produced it,
 * its imaging modality, and lists of models, parameters and files as named, typed entities.
 * toString prints all of it over several lines.
 */
package fr.callalin.i3s.neusemstore.provenance.expsummaries.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Data produced by a simulation: the run that made it, its modality, and the models, parameters
 * and files it comes with.
 */
public class SimulatedData {

    /**
     * Four modalities; a modality left unset prints as null in toString.
     */
    public enum Modality {
        PET, CT, US, MRI
    }

    private String id;
    private String simulation;
    private Modality modality;
    /**
     * The three lists start empty and their getters return the live lists, so callers add entries
     * in place.
     */
    private List<SemEntity> models = new ArrayList<SemEntity>();
    private List<SemEntity> parameters = new ArrayList<SemEntity>();
    private List<SemEntity> files = new ArrayList<SemEntity>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * simulation has no getter here and shows only in toString.
     */
    public void setSimulation(String simulation) {
        this.simulation = simulation;
    }

    public Modality getModality() {
        return modality;
    }

    public void setModality(Modality modality) {
        this.modality = modality;
    }

    public List<SemEntity> getModels() {
        return models;
    }

    public List<SemEntity> getParameters() {
        return parameters;
    }

    public List<SemEntity> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return "Simulated data " + id + " of " + simulation + " (" + modality + ")\n\tmodels: " + models
                + "\n\tparameters: " + parameters + "\n\tfiles: " + files;
    }
}
