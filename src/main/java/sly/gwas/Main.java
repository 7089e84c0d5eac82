/*
 * Runs one SHEIB analysis from command-line arguments, loading data, running it and writing
 * results only when each earlier step succeeds.
 */
package sly.gwas;

import java.io.IOException;

import sly.gwas.algorithm.SHEIB;

public class Main {
    public static void main(String[] args) {
        SHEIB sheib = new SHEIB(args);
        if(sheib.isReady()) {
            if(sheib.loadData()) {
                sheib.run();
                try {
                    sheib.generateResults();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
