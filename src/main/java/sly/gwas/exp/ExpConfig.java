/*
 * Fields named after the keys of the YAML experiment configuration: a simulated-data directory and
 * lists of model names.
 */
package sly.gwas.exp;

import java.util.List;

public class ExpConfig {
    String dir_simulated = null;
    List<String> dme_100 = null;
    List<String> dnme_100 = null;
    List<String> dme_1000 = null;
    List<String> dnme_1000 = null;
    List<String> dnme3_100 = null;
}
