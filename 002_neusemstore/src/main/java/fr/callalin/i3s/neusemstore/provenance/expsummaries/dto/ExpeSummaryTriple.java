package fr.callalin.i3s.neusemstore.provenance.expsummaries.dto;

/**
 * One statement of an experiment summary, as the deprecated summary beans listed them.
 */
public class ExpeSummaryTriple {
}
