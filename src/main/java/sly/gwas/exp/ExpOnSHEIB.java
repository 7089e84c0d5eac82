/*
 * Runs SHEIB in batch over simulated data sets listed in a YAML configuration. main joins the
 * dir_simulated directory with each entry of the dme_100 and dnme_100 lists and hands these model
 * directories, with a fixed generation limit, to forModels. forModel passes each entry of a model
 * directory to forFile and keeps a per-model list of processed files, named from the model path
 * and the tag. If any file fails, it deletes that list so a later run retries the model.
 */
package sly.gwas.exp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import sly.gwas.algorithm.SHEIB;

public class ExpOnSHEIB {

    //change before running
    static final String filenameConfig = "E:\\workspace\\gwas\\config.yaml";
    //Experiment Tag
    static final String tag = "2022";

    public static void main(String[] args) throws IOException {
        Yaml yaml = new Yaml();
        File f = new File(filenameConfig);
        Map<String, Object> config;
        try (FileInputStream in = new FileInputStream(f)) {
            config = yaml.load(in);
        }
        // These casts are unchecked: a missing key yields null, and a null list makes the loops
        // below throw.
        String dirSimulated = (String) config.get("dir_simulated");
        List<String> dme100 = (List<String>) config.get("dme_100");
        List<String> dnme100 = (List<String>) config.get("dnme_100");
        List<String> dme1000 = (List<String>) config.get("dme_1000");
        List<String> dnme1000 = (List<String>) config.get("dnme_1000");
        List<String> dnme3100 = (List<String>) config.get("dnme3_100");

        ArrayList<String> models = new ArrayList<>();
        for (String model : dme100) {
            models.add(dirSimulated + File.separator + model);
        }
        for (String model : dnme100) {
            models.add(dirSimulated + File.separator + model);
        }
        String paras[] = {"-maxGen","3200"};

        forModels(models,paras);
    }
    private final static void forModels(ArrayList<String> models, String[] paras) throws IOException {
        for (String model : models){
            forModel(model,paras);
        }
    }
    // Skips a model whose result list already exists
    private final static void forModel(String model, String[] paras) throws IOException {

        // For model dir/m1 and tag 2022 this gives dir/m1.2022.sheib.txt, beside the model
        // directory rather than inside it.
        String filenameO = String.format("%s.%s.sheib.txt",model,tag);
        if(new File(filenameO).exists()){
            return;
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(filenameO));
        File dirModel = new File(model);
        try (writer) {
            // listFiles returns null when the model path is not a directory; iterating it throws,
            // which the catch turns into deleting the list and rethrowing.
            for(File file:dirModel.listFiles()){
                forFile(file.getAbsolutePath(),paras,writer);
            }
        } catch (Exception e) {
            new File(filenameO).delete();
            throw e;
        }
    }
    // Runs SHEIB on one data file and records the file name
    private final static void forFile(String filename,String[] paras,BufferedWriter writer) throws IOException {
        String args[] = new String[paras.length + 4];
        for (int i = 0;i < paras.length;i++) {
            args[i] = paras[i];
        }
        args[paras.length] = "-pathIn";
        args[paras.length + 1] = filename;
        args[paras.length + 2] = "-pathO";
        args[paras.length + 3] = "result.txt";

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
        // The name is recorded even when SHEIB is not ready or loading fails.
        writer.write(filename);
        writer.write("\n");
    }


}
