/*
 * Runs the experiment-summary command line with a scratch folder and a TDB path that does not
 * exist yet, and captures standard output. With a new, empty store, main must print only the two
 * star lines that frame the summary and must create the TDB directory.
 */
package fr.callalin.i3s.neusemstore.provenance.expsummaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SorteoExperimentSummaryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandLineOpensTheProvenanceAndPrintsTheSummaryFrame() throws Exception {
        File tdb = new File(tmp.getRoot(), "provenance");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            SorteoExperimentSummary.main(new String[] {tmp.newFolder().getPath(), tdb.getPath()});
        } finally {
            // Restored in finally so that a failing main does not leave the capture in place for
            // later tests.
            System.setOut(stdout);
        }
        String line = "*******************************************";
        assertEquals(line + "\n" + line + "\n", out.toString());
        assertTrue(tdb.isDirectory());
    }
}
