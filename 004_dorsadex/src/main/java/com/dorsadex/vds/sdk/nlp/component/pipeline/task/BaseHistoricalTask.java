/*
 * Collects gold annotations from a directory of documents and hands them to a subclass. init
 * creates the output lookup directory, optionally registers the resources path in
 * ComponentContext, and prepares the document definition generator and the parser configuration.
 * execute then runs every entry of the input directory through findGoldData and passes the list to
 * process, so init must run first. Descriptor stores parameter values under the keys the
 * @Parameter annotations name.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.nlp.automl.docparser.AutoMLDocumentParser;
import com.dorsadex.nlp.automl.docparser.DocumentParserConfigurationData;
import com.dorsadex.spa.core.workflow.task.BaseTask;
import com.dorsadex.spa.core.workflow.task.Parameter;
import com.dorsadex.spa.core.workflow.task.TaskDescriptor;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.nlp.component.DocumentDefinitionGenerator;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class BaseHistoricalTask extends BaseTask {
    /**
     * These keys are shared by the annotations and the Descriptor setters. The other keys are
     * repeated as literals in both places and must stay identical.
     */
    public static final String PARAM_RESOURCES_DIR = "resourcesDir";
    public static final String PARAM_ENSEMBLE_SUBMODELS_RESULTS_DIR = "submodelsResultsDir";
    public static final String PARAM_ENSEMBLE_SUBMODELS_IDS = "ensembleSubModelsIds";

    @Parameter(value = "inputDir")
    protected String inputDir;
    @Parameter(value = "outputDir")
    protected String outputDir;
    @Parameter(value = PARAM_RESOURCES_DIR)
    protected String resourcesDir;
    @Parameter(value = "fields")
    protected List<FieldInfo> fields;
    @Parameter(value = "autoMLDocumentParser")
    protected AutoMLDocumentParser parser;
    @Parameter(value = PARAM_ENSEMBLE_SUBMODELS_RESULTS_DIR)
    protected String submodelsResultsDir;
    @Parameter(value = PARAM_ENSEMBLE_SUBMODELS_IDS)
    private Collection<String> ensembleSubModelsIds;

    /**
     * Both are derived in init from outputDir and inputDir and stay null until init has run.
     */
    protected Path outputDirPath;
    protected Path inputDirPath;

    /**
     * Built once in init and reused for every file by findGoldData and parseDocument.
     */
    private DocumentDefinitionGenerator documentDefinitionGenerator;
    private DocumentParserConfigurationData parserConfigurationData;

    @Override
    public void init(Map<String, Object> taskConfig) throws Exception {
        super.init(taskConfig);

        //create dir
        outputDirPath = Paths.get(outputDir + "/resources/lookup/");
        try {
            Files.createDirectories(outputDirPath);
        } catch (IOException e) {
            throw new SdkException(e);
        }

        this.inputDirPath = Paths.get(inputDir);

        // resourcesDir is optional. Only when it is set is it stored as "resourcesPath" on the
        // shared ComponentContext instance.
        if (Objects.nonNull(this.resourcesDir)) {
            ComponentContext.getInstance().setParameter("resourcesPath", Paths.get(this.resourcesDir));
        }

        // initialize() must follow the builder calls and come before prepareDocumentDefinition is
        // called in findGoldData.
        documentDefinitionGenerator = new DocumentDefinitionGenerator()
                .inputDir(submodelsResultsDir)
                .ensembleSubModelsIds(ensembleSubModelsIds);
        documentDefinitionGenerator.initialize();

        // Every field code becomes a gold field, and the set drops duplicate codes.
        Set<String> goldFields = new HashSet<>(FieldInfoUtils.getAllFieldCodes(fields));
        parserConfigurationData = new DocumentParserConfigurationData.Builder()
                .fieldInfos(fields)
                .goldFields(goldFields)
                .build();
    }

    public void execute() {
        // Files.list is not recursive and its order is unspecified. The stream is closed only
        // after process returns.
        try (Stream<Path> files = Files.list(inputDirPath)) {
            // The whole list is built before process is called, so a failure on any one file ends
            // the run before process sees anything.
            List<DocumentGoldData> goldData = files
                    .collect(Collectors.toList())
                    .stream()
                    .map(this::findGoldData)
                    .collect(Collectors.toList());

            process(goldData);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    protected abstract void process(List<DocumentGoldData> goldData);

    /**
     * The mode is switched to read-only with gold elements shown so that findAll can reach the
     * GoldField elements, and it is set back before returning.
     */
    protected DocumentGoldData findGoldData(Path file) {
        try {
            DocumentDefinition userDocument = documentDefinitionGenerator.prepareDocumentDefinition(file);
            AutoMLDocument document = (AutoMLDocument) this.parser.process(userDocument, parserConfigurationData);
            DocumentMode originalMode = document.getMode();
            document.setMode(new DocumentMode()
                    .readOnly(true)
                    .showGoldElements(true));

            List<GoldData> goldData = document.findAll(GoldField.class).stream().map(f -> {
                        // remove takes data-value out of the map that getAttributes returns, so
                        // the attributes given to GoldData exclude it. A missing value becomes an
                        // empty string.
                        String rawValue = f.getAttributes().remove("data-value");
                        if (rawValue == null) {
                            rawValue = "";
                        }
                        return new GoldData(f.getText(), f.getName(), rawValue, f.getAttributes());
                    }
            ).collect(Collectors.toList());

            document.setMode(originalMode);

            return new DocumentGoldData(goldData);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Same parsing as findGoldData, but the document is returned as produced, without the cast or
     * the mode switch.
     */
    private Document parseDocument(Path file) throws IOException {
        DocumentDefinition userDocument = documentDefinitionGenerator.prepareDocumentDefinition(file);
        return this.parser.process(userDocument, parserConfigurationData);
    }

    public static <T extends BaseHistoricalTask> Descriptor<T> descriptor(Class<T> type) {
        return new Descriptor<>(type);
    }

    public static class Descriptor<T extends BaseHistoricalTask> extends TaskDescriptor<T> {
        public Descriptor(Class<T> taskClass) {
            super(taskClass);
        }

        public Descriptor<T> inputDir(String inputDir) {
            return (Descriptor<T>) parameter("inputDir", inputDir);
        }

        public Descriptor<T> outputDir(String outputDir) {
            return (Descriptor<T>) parameter("outputDir", outputDir);
        }

        public Descriptor<T> resourcesDir(String resourcesDir) {
            return (Descriptor<T>) parameter(PARAM_RESOURCES_DIR, resourcesDir);
        }

        /**
         * The key is "autoMLDocumentParser", matching the parser field's annotation, not "parser".
         */
        public Descriptor<T> parser(AutoMLDocumentParser parser) {
            return (Descriptor<T>) parameter("autoMLDocumentParser", parser);
        }

        public Descriptor<T> submodelsResultsDir(String submodelsResultsDir) {
            return (Descriptor<T>) parameter(PARAM_ENSEMBLE_SUBMODELS_RESULTS_DIR, submodelsResultsDir);
        }

        public Descriptor<T> ensembleSubModelsIds(Collection<String> subModelIds) {
            return (Descriptor<T>) parameter(PARAM_ENSEMBLE_SUBMODELS_IDS, subModelIds);

        }

        public Descriptor<T> fields(List<FieldInfo> fields) {
            return (Descriptor<T>) parameter("fields", fields);
        }

    }
}
