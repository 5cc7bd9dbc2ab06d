/*
 * Builds DocumentDefinitions from files, attaching per-sub-model result files found under a shared
 * input directory. Set inputDir and ensembleSubModelsIds, call initialize, then call
 * prepareDocumentDefinition for each file. Skipping initialize leaves the ids unset, and no
 * sub-model results are read.
 */
package com.dorsadex.vds.nlp.component;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads document files into {@link DocumentDefinition}s. The result of sub-model {@code id} for a file is read
 * from {@code <inputDir>/<id>/<file name>} when that file exists.
 */
public class DocumentDefinitionGenerator {

    private String inputDir;
    private Collection<String> ensembleSubModelsIds;
    private List<String> subModelIds;

    public DocumentDefinitionGenerator inputDir(String inputDir) {
        this.inputDir = inputDir;
        return this;
    }

    public DocumentDefinitionGenerator ensembleSubModelsIds(Collection<String> ensembleSubModelsIds) {
        this.ensembleSubModelsIds = ensembleSubModelsIds;
        return this;
    }

    public void initialize() {
        // Copies the ids, so later changes to the passed collection do not affect reading; null
        // ids stay null.
        subModelIds = ensembleSubModelsIds == null ? null : new ArrayList<>(ensembleSubModelsIds);
    }

    public DocumentDefinition prepareDocumentDefinition(Path file) throws IOException {
        // The whole file is read and decoded as UTF-8.
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Map<String, String> subModelResults = null;
        if (inputDir != null && subModelIds != null) {
            subModelResults = new LinkedHashMap<>();
            for (String id : subModelIds) {
                // Only the file name is used: for inputDir "in", ids [a, b] and file docs/x.txt,
                // it tries in/a/x.txt and in/b/x.txt. Files with the same name in different
                // folders therefore get the same results.
                Path result = Paths.get(inputDir, id, file.getFileName().toString());
                // Missing result files are skipped rather than failing the document.
                if (Files.isRegularFile(result)) {
                    subModelResults.put(id, new String(Files.readAllBytes(result), StandardCharsets.UTF_8));
                }
            }
        }
        return new DocumentDefinition(file.toString(), content, subModelResults);
    }
}
