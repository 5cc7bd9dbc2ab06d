/*
 * Selects features for a classifier by searching over candidate extractors. Six labelled documents
 * are tokenized. Two word-shape count extractors are registered in a registry folder, and their
 * ids go to a config file. A fast processor dumps each document's features as CSV, and each CSV is
 * read once to feed both a chi-square aggregator and a per-document filter chain. The kept hashes
 * then limit the training writer, whose mapper stores the extractor behind each feature hash. The
 * mapper is saved, reloaded and used to label d1's training features. Folders under the work path
 * are the hand-offs between these steps.
 */
package com.dorsadex.examples.dorsadex004;

import com.dorsadex.automl.fe.annotator.FastClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.fe.annotator.TrainingClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.automl.filter.AutoMLDuplicatesFeatureFilter;
import com.dorsadex.automl.filter.AutoMLFeaturesFilterExecutor;
import com.dorsadex.automl.filter.AutoMLMinFrequencyFilter;
import com.dorsadex.automl.filter.FeatureItem;
import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.search.heuristic.HeuristicResult;
import com.dorsadex.automl.search.heuristic.classification.ClassWeightsCalculator;
import com.dorsadex.automl.search.heuristic.classification.ClassificationFeResult;
import com.dorsadex.automl.search.heuristic.classification.ClassificationFeatureResultsAggregator;
import com.dorsadex.automl.search.heuristic.classification.MaxChiSquareFeSelectionHeuristic;
import com.dorsadex.automl.search.heuristic.util.HeuristicUtils;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.WordShapeFE;
import com.dorsadex.nlp.uima.mapper.AutoMlFeatureMapper;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * Host for 004_dorsadex's feature search: registers two candidate extractors, dumps their features
 * per document, scores them by chi-square, filters rare and duplicate features, then writes training
 * features restricted to the kept ones and maps each kept feature back to its extractor.
 * Argument (optional): a work folder (default: a new temporary folder).
 */
public class FeatureSearchWalkExample {

    /**
     * Each row holds an id, a text and a class, with three rows per class. The ids become document
     * ids like d1.json and dump names like d1.csv.
     */
    private static final String[][] DOCUMENTS = {
            {"d1", "invoice total 12.50 due now", "bill"}, {"d2", "invoice amount 7.10 due", "bill"},
            {"d3", "pay the invoice total 3.20", "bill"}, {"d4", "hello dear friend", "chat"},
            {"d5", "hello there friend", "chat"}, {"d6", "see you friend", "chat"}};

    public static void main(String[] args) throws Exception {
        Path work = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("feature-search-walk");
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        TokenAnnotator tokenizer = new TokenAnnotator();
        lifecycle.executeInit(tokenizer, new HashMap<>());
        List<AutoMLClassificationDocument> documents = new ArrayList<>();
        for (String[] d : DOCUMENTS) {
            // The gold label spans the whole text, from 0 to its length.
            AutoMLClassificationDocument document = new AutoMLClassificationDocument.Builder().id(d[0] + ".json").text(d[1])
                    .descriptors(List.of(GoldLabel.descriptor().setName(d[2]).setBegin(0).setEnd(d[1].length()))).build();
            tokenizer.process(document);
            documents.add(document);
        }

        // Register the candidates (counts of the tokens' words, counts of their shapes) and list their ids
        List<FeatureExtractor<?>> candidates = List.of(tokenCounts(new LowerCaseWordshapeFE<>()), tokenCounts(new WordShapeFE<>()));
        Path registry = Files.createDirectories(work.resolve("registry"));
        Path config = Files.createDirectories(work.resolve("config"));
        List<String> ids = new ArrayList<>();
        for (FeatureExtractor<?> candidate : candidates) {
            // Each registration writes to the same registry folder and returns its id. The order
            // of `ids` is the candidate index printed later through indexOf.
            ids.add(new ComponentRegister(registry).add(candidate));
        }
        // The dump processor finds this id list through feConfigFolder and the extractors through
        // feRegistryFolder.
        ComponentRegisterUtils.writeComponentIds(ids, config.resolve("extractor-ids.txt"));

        // Dump the candidates' features of every document
        Path results = work.resolve("fe-results");
        FastClassificationFeatureExtractionProcessor dump = new FastClassificationFeatureExtractionProcessor.Builder()
                .languageModelFolder(work.toString())
                .feConfigFolder(config.toString())
                .feRegistryFolder(registry.toString())
                .feResultFolder(results.toString())
                .build();
        // The dump processor runs init, then process for each document, then destroy. Its CSV
        // files are read only after destroy.
        lifecycle.executeInit(dump, new HashMap<>());
        documents.forEach(dump::process);
        lifecycle.executeDestroy(dump, new HashMap<>());

        // Read the dumps, score the features and derive class weights; filter them per document
        List<ClassificationFeResult> featureResults = new ArrayList<>();
        // The chain is a minimum-frequency filter with threshold 2, then a duplicate-feature
        // filter.
        AutoMLFeaturesFilterExecutor filters = new AutoMLFeaturesFilterExecutor(
                List.of(new AutoMLMinFrequencyFilter(2), new AutoMLDuplicatesFeatureFilter()));
        for (String[] d : DOCUMENTS) {
            List<FeatureItem> items = new ArrayList<>();
            // The dump for document d1.json is read from d1.csv, the row id plus ".csv".
            try (Reader reader = Files.newBufferedReader(results.resolve(d[0] + ".csv"), StandardCharsets.UTF_8)) {
                // The first record is the header, and columns are looked up by the HeuristicUtils
                // names.
                for (CSVRecord row : CSVFormat.RFC4180.withFirstRecordAsHeader().parse(reader)) {
                    // The feature-name column holds a numeric hash. Any non-numeric value throws
                    // NumberFormatException.
                    long hash = Long.parseLong(row.get(HeuristicUtils.FEATURE_NAME));
                    double value = Double.parseDouble(row.get(HeuristicUtils.FEATURE_VALUE));
                    // Each row feeds both the chi-square aggregator and this document's filter
                    // items.
                    featureResults.add(new ClassificationFeResult().featureExtractorId(row.get(HeuristicUtils.FE_ID))
                            .featureNameHash(hash).featureValue(value).className(row.get(HeuristicUtils.CLASS_NAME)).documentId(d[0]));
                    items.add(new FeatureItem(hash, value));
                }
            }
            // Items are added once per document. A dump with no rows adds an empty list.
            filters.add(items);
        }
        ClassificationFeatureResultsAggregator aggregator = new ClassificationFeatureResultsAggregator().addAll(featureResults);
        MaxChiSquareFeSelectionHeuristic heuristic = new MaxChiSquareFeSelectionHeuristic();
        // init must receive the aggregator before apply scores the features.
        heuristic.init(aggregator);
        List<HeuristicResult> scores = heuristic.apply();
        HeuristicUtils.saveHeuristicStatistics(scores, work.resolve("heuristic-results.csv"));
        System.out.println("candidates: " + ids);
        for (HeuristicResult score : scores) {
            // indexOf gives -1 for an id not in `ids`. A score of 0 or below prints as "not
            // significant".
            System.out.printf("feature %d of candidate %d: chi-square %s%n", score.getFeatureHash(),
                    ids.indexOf(score.getComponentId()), score.getScore() > 0 ? String.format("%.2f", score.getScore()) : "not significant");
        }
        // Prints the argument list the calculator derives from "-s 0" and the classes in the
        // aggregator, which here are three bill and three chat documents.
        System.out.println("training arguments: " + new ClassWeightsCalculator().updateTrainingArguments(List.of("-s", "0"), aggregator));
        // Called only after every document's items have been added.
        Set<Long> kept = filters.stopAndGetFilteredFeatures();
        Path filtered = work.resolve("filtered-features.txt");
        // The training writer reads this file through filteredFeaturesFile.
        FeatureExtractorHashUtils.writeFeatureHashes(kept, filtered);
        // Compares the kept count with the number of distinct features the aggregator saw.
        System.out.println("kept " + kept.size() + " of " + aggregator.getFeatures().size() + " features");

        // Training features with the kept features only; the mapper records which extractor made each feature
        Path training = work.resolve("training");
        // The mapper folder is created first, because save writes into it and a second mapper
        // loads from it later.
        AutoMlFeatureMapper mapper = new AutoMlFeatureMapper(Files.createDirectories(work.resolve("mapper")).toString());
        TrainingClassificationFeatureExtractionProcessor writer = new TrainingClassificationFeatureExtractionProcessor.Builder()
                .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                .resultsFolder(training.toString())
                .filteredFeaturesFile(filtered.toString())
                .autoMlFeatureMapper(mapper)
                .featureExtractors(new ArrayList<>(candidates))
                .languageModelFolder(work.toString())
                .build();
        lifecycle.executeInit(writer, new HashMap<>());
        documents.forEach(writer::process);
        lifecycle.executeDestroy(writer, new HashMap<>());
        // Saved after destroy, once every document has been written.
        mapper.save();

        // A separate instance reads the mapper back from disk, so the lookups below use the saved
        // data.
        AutoMlFeatureMapper loaded = new AutoMlFeatureMapper(work.resolve("mapper").toString());
        loaded.load();
        // The training file of d1.json is d1.json.fe, and its first line is the JSON instance.
        String line = Files.readAllLines(training.resolve("d1.json.fe"), StandardCharsets.UTF_8).get(0);
        UnifiedInstance instance = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(line, UnifiedInstance.class);
        System.out.println("training features of d1 (" + instance.getOutcome() + "):");
        for (Feature feature : instance.<Feature>getFeatures()) {
            // Rehashes the feature name so that the loaded mapper can be queried by hash.
            long hash = FeatureExtractorHashUtils.generateHash(feature.getName());
            // indexOf gives -1 when the mapper's id is not one of the registered candidates.
            System.out.printf("  %s = %.1f (feature %d of candidate %d)%n", feature.getName(), feature.getValue(), hash,
                    ids.indexOf(loaded.get(hash)));
        }
    }

    /**
     * Turns a token-level extractor into a Content-level one that counts its values over the
     * tokens covered by the content.
     */
    private static FeatureExtractor<Content> tokenCounts(FeatureExtractor<Token> tokenExtractor) {
        return new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(tokenExtractor)
                .addContext(new Context.Builder<Content, Token>().operation(Operations.covered(Token.class)).build())
                .build();
    }
}
