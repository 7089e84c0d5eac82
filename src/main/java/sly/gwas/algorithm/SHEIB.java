/*
 * Looks for pairs of SNPs linked to a binary class by sampling pairs at random. Once isReady
 * holds, loadData must succeed before run, and run must come before generateResults, because all
 * three share names, data and results. Each row holds genotypes 0 to 2 and then a class of 0 or 1
 * in its last column.
 */
package sly.gwas.algorithm;

import static org.apache.commons.math3.util.CombinatoricsUtils.factorialLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

public class SHEIB {

    /**
     * One kept pair, holding column indices with snp1 below snp2, its K2 cost and its G-test
     * p-value.
     */
    record Pair(int snp1, int snp2, double k2, double p) {}

    int maxGen = 0;
    String pathIn = "data.txt";
    String pathO = "result.txt";
    String names[];
    List<int[]> data = new ArrayList<>();
    List<Pair> results = new ArrayList<>();

    public SHEIB(String[] args) {
        try {
            // Flags are read as name-value pairs and unknown names are skipped. A missing value or
            // a bad number falls into the catch, which leaves the object not ready.
            for (int i = 0; i < args.length; i += 2) {
                switch (args[i]) {
                    case "-maxGen" -> maxGen = Integer.parseInt(args[i + 1]);
                    case "-pathIn" -> pathIn = args[i + 1];
                    case "-pathO" -> pathO = args[i + 1];
                }
            }
        } catch (RuntimeException e) {
            maxGen = 0;
        }
        if(!isReady()) {
            System.out.println("Usage: -maxGen N [-pathIn data.txt] [-pathO result.txt]");
        }
    }

    public boolean isReady() {
        return maxGen > 0;
    }

    public boolean loadData() {
        try (BufferedReader reader = new BufferedReader(new FileReader(pathIn))) {
            names = reader.readLine().split("\t");
            String line;
            while((line = reader.readLine()) != null) {
                String values[] = line.split("\t");
                int row[] = new int[names.length];
                for (int j = 0; j < names.length; j++) {
                    row[j] = Integer.parseInt(values[j]);
                    // The class column allows only 0 or 1. A short row, an empty file or a bad
                    // value also ends in a failed load.
                    if(row[j] < 0 || row[j] > (j < names.length - 1 ? 2 : 1)) {
                        throw new NumberFormatException(values[j]);
                    }
                }
                data.add(row);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            System.out.println("Cannot load " + pathIn + ": " + e);
            return false;
        }
    }

    public void run() {
        Random random = new Random(0);
        // Eight degrees of freedom match 9 genotype cells by 2 classes, since (9-1)*(2-1) = 8.
        ChiSquaredDistribution chiSquared = new ChiSquaredDistribution(8);
        int nSnp = names.length - 1;
        boolean kept[][] = new boolean[nSnp][nSnp];
        for (int gen = 0; gen < maxGen; gen++) {
            int first = random.nextInt(nSnp);
            int second = random.nextInt(nSnp);
            // Ordering the indices makes draws (3,1) and (1,3) share one kept entry, so each pair
            // is reported at most once.
            int a = Math.min(first, second), b = Math.max(first, second);
            if(a == b || kept[a][b]) {
                continue;
            }
            int counts[][] = count(a, b);
            double k2 = k2(counts);
            // The pair's cost must be lower than each SNP's cost alone before the G test runs.
            if(k2 < k2(count(a, -1)) && k2 < k2(count(b, -1))) {
                double p = 1 - chiSquared.cumulativeProbability(gTest(counts));
                if(p <= 0.05) {
                    kept[a][b] = true;
                    results.add(new Pair(a, b, k2, p));
                }
            }
        }
        results.sort(Comparator.comparingDouble(Pair::p));
    }

    // Controls and cases per genotype cell of SNPs a and b, of SNP a alone when b < 0
    int[][] count(int a, int b) {
        int counts[][] = new int[9][2];
        for (int row[] : data) {
            // The cell index is 3*row[a] + row[b], so genotypes 2 and 1 go to cell 7. When b < 0,
            // only cells 0, 3 and 6 are used.
            counts[row[a] * 3 + (b < 0 ? 0 : row[b])][row[row.length - 1]]++;
        }
        return counts;
    }

    // K2 score as a cost: lower is a stronger association
    double k2(int[][] counts) {
        double score = 0;
        for (int cell[] : counts) {
            // A cell with 3 controls and 1 case adds log(5!) - log(3!) - log(1!) = log 20. An
            // empty cell adds log 1 = 0.
            score += factorialLog(cell[0] + cell[1] + 1) - factorialLog(cell[0]) - factorialLog(cell[1]);
        }
        return score;
    }

    // G statistic of independence between the genotype cells and the class
    double gTest(int[][] counts) {
        double classTotal[] = new double[2];
        for (int row[] : data) {
            classTotal[row[row.length - 1]]++;
        }
        double g = 0;
        for (int cell[] : counts) {
            for (int c = 0; c < 2; c++) {
                if(cell[c] > 0) {
                    // Each count is compared with its expected value, cellTotal*classTotal/N. Zero
                    // counts are skipped because their term tends to 0.
                    g += cell[c] * Math.log(cell[c] / ((cell[0] + cell[1]) * classTotal[c] / data.size()));
                }
            }
        }
        return 2 * g;
    }

    public void generateResults() throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(pathO));
        for (Pair pair : results) {
            // Each line holds both names joined by a comma, then K2 and p, separated by tabs, with
            // the lowest p first.
            writer.write(names[pair.snp1()] + "," + names[pair.snp2()] + "\t" + pair.k2() + "\t" + pair.p() + "\n");
        }
        writer.close();
    }
}
