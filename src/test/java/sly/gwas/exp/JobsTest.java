/*
 * Runs the program end to end on files in a temporary folder. One test plants a class that depends
 * on two SNPs and expects that pair to come first. One checks that bad arguments or missing input
 * write no output. One checks the per-model lists of data files that the experiment writes, and
 * that a second run keeps an existing list.
 */
package sly.gwas.exp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sly.gwas.Main;
import sly.gwas.algorithm.SHEIB;

public class JobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mainFindsThePairThatSetsTheClass() throws Exception {
        // Likely a case when S1 + S4 is odd
        Random random = new Random(1);
        String data = "S0\tS1\tS2\tS3\tS4\tS5\tclass\n";
        for (int sample = 0; sample < 400; sample++) {
            int sum = 0;
            for (int j = 0; j < 6; j++) {
                // The sum of two coin flips gives genotype 0, 1 or 2 with chances 1/4, 1/2 and
                // 1/4.
                int g = random.nextInt(2) + random.nextInt(2);
                sum += j == 1 || j == 4 ? g : 0;
                data += g + "\t";
            }
            // The class is 1 with an 85% chance when the sum is odd and 15% otherwise, so only S1
            // and S4 carry the signal.
            data += (random.nextInt(100) < (sum % 2 == 1 ? 85 : 15) ? 1 : 0) + "\n";
        }
        File in = folder.newFile(), out = folder.newFile();
        Files.writeString(in.toPath(), data);
        // Six SNPs give 15 pairs, so 500 draws are expected to try every one.
        Main.main(new String[] {"-maxGen", "500", "-pathIn", in.getPath(), "-pathO", out.getPath()});
        assertTrue(Files.readString(out.toPath()).startsWith("S1,S4\t"));
    }

    @Test
    public void mainRefusesNoMaxGenAndMissingData() {
        assertFalse(new SHEIB(new String[] {"-pathIn", "data.txt"}).isReady());
        File out = new File(folder.getRoot(), "result.txt");
        String args[] = {"-maxGen", "10", "-pathIn", "none.txt", "-pathO", out.getPath()};
        Main.main(args);
        assertFalse(out.exists());
    }

    @Test
    public void experimentListsTheDataFilesOfEachModelOnce() throws Exception {
        String dir = folder.getRoot().getPath();
        for (String model : new String[] {"m1", "m2"}) {
            folder.newFolder(model);
            Files.writeString(Path.of(dir, model, "d.txt"), "S0\tS1\tclass\n0\t2\t1\n");
        }
        Path config = Path.of(ExpOnSHEIB.filenameConfig);
        // m3 is named in the config but has no folder.
        Files.writeString(config, "dir_simulated: " + dir + "\ndme_100: [m1]\ndnme_100: [m2, m3]\n");
        try {
            assertThrows(NullPointerException.class, () -> ExpOnSHEIB.main(null));
            Path list = Path.of(dir, "m1.2022.sheib.txt");
            assertEquals(dir + "/m1/d.txt\n", Files.readString(list));
            assertEquals(dir + "/m2/d.txt\n", Files.readString(Path.of(dir, "m2.2022.sheib.txt")));
            Files.writeString(list, "done");
            // A second run must leave the existing list unchanged.
            assertThrows(NullPointerException.class, () -> ExpOnSHEIB.main(null));
            assertEquals("done", Files.readString(list));
        } finally {
            Files.delete(config);
            // The config and result.txt sit in the working directory rather than the temporary
            // folder, so they are removed by hand.
            new File("result.txt").delete();
        }
    }
}
