/*
 * Exercises the feature-search chain end to end on tiny inputs. The classification test registers
 * one word-shape count extractor and writes its id into the config folder. The fast extraction
 * processor then dumps one CSV of hashed feature values per document, and those rows feed the
 * chi-square and median heuristics, class weighting, L2 norms and continuous-feature detection.
 * The IE test does the same for a token-level extractor over a labelled chunk and scores it by
 * precision. It then checks the feature filters, the hash file round trip and the
 * hash-to-component mapper. Processors are initialised through the lifecycle executor before
 * process is called.
 */
package com.dorsadex.automl.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.automl.fe.annotator.FastClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.fe.annotator.FastSelectionFeatureExtractionProcessor;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.automl.filter.AutoMLDuplicatesFeatureFilter;
import com.dorsadex.automl.filter.AutoMLFeaturesFilterExecutor;
import com.dorsadex.automl.filter.AutoMLMinFrequencyFilter;
import com.dorsadex.automl.filter.AutoMLMinIePerDocumentFrequencyFilter;
import com.dorsadex.automl.filter.FeatureItem;
import com.dorsadex.automl.normalizer.FeaturesL2Norm;
import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.search.heuristic.HeuristicResult;
import com.dorsadex.automl.search.heuristic.classification.ClassWeightsCalculator;
import com.dorsadex.automl.search.heuristic.classification.ClassificationFeResult;
import com.dorsadex.automl.search.heuristic.classification.ClassificationFeatureResultsAggregator;
import com.dorsadex.automl.search.heuristic.classification.MaxChiSquareFeSelectionHeuristic;
import com.dorsadex.automl.search.heuristic.classification.MaxFrequencyMedianFeSelectionHeuristic;
import com.dorsadex.automl.search.heuristic.ie.MaxPrecisionFESelectionIeHeuristic;
import com.dorsadex.automl.search.heuristic.util.HeuristicUtils;
import com.dorsadex.automl.util.ContinuousFeaturesReader;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.mapper.AutoMlFeatureMapper;
import com.dorsadex.nlp.uima.util.ParameterSerializationUtil;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Register candidate extractors, dump their features, score and filter them.
 */
class FeatureSearchJobTest {

    /**
     * Rows are {id, text, class}: two bill and two chat documents. The classes are balanced, and
     * invoice, due, hello and friend each occur in both documents of exactly one class.
     */
    private static final String[][] DOCUMENTS = {
            {"d1", "invoice total due", "bill"},
            {"d2", "invoice amount due", "bill"},
            {"d3", "hello friend", "chat"},
            {"d4", "hello there friend", "chat"}};

    /**
     * Builds a document whose id becomes in/<id>.json and which carries one GoldLabel spanning the
     * whole text. Its tokens come from a freshly initialised TokenAnnotator rather than a regex.
     */
    private static AutoMLClassificationDocument document(String id, String text, String label) {
        AutoMLClassificationDocument document = new AutoMLClassificationDocument.Builder().id("in/" + id + ".json").text(text)
                .descriptors(List.of(GoldLabel.descriptor().setName(label).setBegin(0).setEnd(text.length()))).build();
        TokenAnnotator tokenizer = new TokenAnnotator();
        LifecycleEventExecutor.getInstance().executeInit(tokenizer, new HashMap<>());
        tokenizer.process(document);
        return document;
    }

    @Test
    void dumpsScoresAndWeighsClassificationFeatures(@TempDir Path dir) throws Exception {
        FeatureExtractor<Content> wordCounts = new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(new LowerCaseWordshapeFE())
                .addContext(new Context.Builder().operation(Operations.covered(Token.class)).build())
                .build();
        Path registry = Files.createDirectories(dir.resolve("registry"));
        Path config = Files.createDirectories(dir.resolve("config"));
        // The returned id is how the processor, given both the registry and config folders, finds
        // the extractor through config/extractor-ids.txt.
        String id = new ComponentRegister(registry).add(wordCounts);
        ComponentRegisterUtils.writeComponentIds(List.of(id), config.resolve("extractor-ids.txt"));

        Path results = dir.resolve("results");
        // Reads the id list from the config folder and the extractor from the registry, then
        // writes results/<name>.csv per document. The name drops the in/ prefix and the .json
        // suffix, so in/d1.json becomes d1.csv.
        FastClassificationFeatureExtractionProcessor processor = new FastClassificationFeatureExtractionProcessor.Builder()
                .languageModelFolder(dir.toString())
                .feConfigFolder(config.toString())
                .feRegistryFolder(registry.toString())
                .feResultFolder(results.toString())
                .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        for (String[] d : DOCUMENTS) {
            processor.process(document(d[0], d[1], d[2]));
        }

        // The host reads each result row into a ClassificationFeResult.
        List<ClassificationFeResult> featureResults = new ArrayList<>();
        for (String[] d : DOCUMENTS) {
            // Each row holds the extractor id, the feature name as a long hash, its value and the
            // document's class; the document id is attached from the loop.
            try (Reader reader = Files.newBufferedReader(results.resolve(d[0] + ".csv"), StandardCharsets.UTF_8)) {
                for (CSVRecord row : CSVFormat.RFC4180.withFirstRecordAsHeader().parse(reader)) {
                    assertEquals(id, row.get(HeuristicUtils.FE_ID));
                    featureResults.add(new ClassificationFeResult().featureExtractorId(row.get(HeuristicUtils.FE_ID))
                            .featureNameHash(Long.parseLong(row.get(HeuristicUtils.FEATURE_NAME)))
                            .featureValue(Double.parseDouble(row.get(HeuristicUtils.FEATURE_VALUE)))
                            .className(row.get(HeuristicUtils.CLASS_NAME)).documentId(d[0]));
                }
            }
        }
        // One row per distinct word per document: 3 + 3 + 2 + 3 = 11.
        assertEquals(11, featureResults.size());
        ClassificationFeatureResultsAggregator aggregator = new ClassificationFeatureResultsAggregator().addAll(featureResults);

        MaxChiSquareFeSelectionHeuristic chiSquare = new MaxChiSquareFeSelectionHeuristic();
        chiSquare.init(aggregator);
        // With N = 4 and a word found in both bill documents and no chat document, chi-square is
        // 4·(2·2 − 0·0)² / (2·2·2·2) = 64/16 = 4. Only those four features come back.
        List<HeuristicResult> byChiSquare = chiSquare.apply();
        // invoice, due, hello and friend each separate the classes; the other words do not.
        assertEquals(List.of(4.0, 4.0, 4.0, 4.0), byChiSquare.stream().map(HeuristicResult::getScore).collect(Collectors.toList()));
        // Each selected feature has a class in which it was recorded in both documents.
        for (HeuristicResult result : byChiSquare) {
            assertTrue(aggregator.getFeatureValuesByFeatureName(result.getFeatureHash()).values().stream()
                    .anyMatch(values -> values.getValues().size() == 2));
        }

        MaxFrequencyMedianFeSelectionHeuristic median = new MaxFrequencyMedianFeSelectionHeuristic();
        median.init(aggregator);
        List<HeuristicResult> byMedian = median.apply();
        assertEquals(3, byMedian.size());
        assertEquals(1.0, byMedian.get(0).getScore());

        // Both classes have two documents, so each weight is 1.0, added as the LibLinear per-class
        // options -wbill and -wchat. Comparing as a set folds the repeated 1.0 into one entry.
        List<String> arguments = new ClassWeightsCalculator().updateTrainingArguments(List.of("-s", "0"), aggregator);
        assertEquals(Set.of("-s", "0", "-wbill", "-wchat", "1.0"), new HashSet<>(arguments));

        Path norms = dir.resolve("norms.csv");
        // For each feature hash, the norm is the square root of the sum of squared values across
        // rows. A word with value 1.0 in two documents gives √2, and exactly four words do.
        FeaturesL2Norm.saveL2Norms(FeaturesL2Norm.calculateL2Norm(featureResults), norms);
        List<String> normLines = Files.readAllLines(norms);
        assertEquals("hash,norm", normLines.get(0));
        assertEquals(4, normLines.stream().filter(l -> l.endsWith("," + Math.sqrt(2))).count());

        Path distribution = dir.resolve("values.json");
        // The file maps feature hashes to their observed values; of the three, only hash 2 is
        // expected to be reported as continuous.
        Files.writeString(distribution, "{\"1\":[0.0,1.0],\"2\":[0.5,2.0,3.0],\"3\":[0.0,7.0]}");
        assertEquals(Set.of(2L), new ContinuousFeaturesReader(distribution).read());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void dumpsAndScoresIeFeaturesFiltersThemAndMapsHashes(@TempDir Path dir) throws Exception {
        // The word-shape extractor works directly on tokens. Its generated id goes into the id
        // list, and the extractor itself is saved as the FE parameter in the same config folder,
        // which the processor reads.
        FeatureExtractor<Token> wordShape = new LowerCaseWordshapeFE<>();
        Path config = Files.createDirectories(dir.resolve("config"));
        ComponentRegisterUtils.writeComponentIds(List.of(ComponentRegisterUtils.generateId(wordShape)), config.resolve("extractor-ids.txt"));
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("FE", new ArrayList<>(List.of(wordShape)));
        ParameterSerializationUtil.saveParameters(config.toString(), parameters);

        // Writes token feature rows under features and heuristic statistics under heuristics. The
        // chunking class is passed as a raw Class, hence the unchecked suppression.
        FastSelectionFeatureExtractionProcessor<Page, Token, Chunk> processor =
                new FastSelectionFeatureExtractionProcessor.Builder<>(Page.class, Token.class, Chunk.class)
                        .feConfigFolder(config.toString())
                        .feHeuristicsResultFolder(dir.resolve("heuristics").toString())
                        .feFeatureResultFolder(dir.resolve("features").toString())
                        .chunkingClass((Class) AutoMLExpandableBiesoChunking.class)
                        .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        // Offsets 8 to 12 cover "2024", the only four-digit token, so its shape 0000 occurs
        // nowhere outside the year chunk.
        String text = "Invoice 2024 due, paid 3 of 4";
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("in/inv1.html").text(text).fieldsInfo(List.of())
                .descriptors(List.of(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(text.length()),
                        Chunk.descriptor().setChunkType("year").setBegin(8).setEnd(12)))
                .build();
        TokenAnnotator tokenizer = new TokenAnnotator();
        LifecycleEventExecutor.getInstance().executeInit(tokenizer, new HashMap<>());
        // Tokens must exist before the processor runs, since its features are computed per token.
        tokenizer.process(document);
        processor.process(document);
        // Destroy goes through the lifecycle executor before any output file is read.
        LifecycleEventExecutor.getInstance().executeDestroy(processor);

        // Features file: one row per focus token, keyed by its offsets.
        List<String> featureRows = Files.readAllLines(dir.resolve("features/inv1.csv"));
        assertEquals("featureHashName,value,begin,end", featureRows.get(0));
        assertTrue(featureRows.contains(FeatureExtractorHashUtils.generateHash("LCWS=0000") + ",1.0,8,12"), featureRows.toString());

        List<HeuristicResult> scores = new MaxPrecisionFESelectionIeHeuristic().apply(HeuristicUtils.readIeDocumentFeResult(dir.resolve("heuristics")));
        Path saved = dir.resolve("heuristic-results.csv");
        HeuristicUtils.saveHeuristicStatistics(scores, saved);
        // Saving and re-reading the statistics must keep component id, feature hash and score. The
        // top result is the 0000 shape with precision 1.0, because it fires only inside the chunk.
        HeuristicResult best = HeuristicUtils.readHeuristicStatistics(saved).get(0);
        assertEquals(ComponentRegisterUtils.generateId(wordShape), best.getComponentId());
        assertEquals(FeatureExtractorHashUtils.generateHash("LCWS=0000"), best.getFeatureHash());
        assertEquals(1.0, best.getScore());

        // Feature 1 and 2 always carry the same values (duplicates); 3 differs; 4 is rare.
        AutoMLFeaturesFilterExecutor executor = new AutoMLFeaturesFilterExecutor(List.of(
                new AutoMLMinIePerDocumentFrequencyFilter(2), new AutoMLDuplicatesFeatureFilter()));
        // Feature 4 appears only in the first batch and falls below the minimum of two. Feature 2
        // mirrors 1 in both batches (1.0, then 2.0) and is dropped as its duplicate. Feature 3
        // stays despite having two values in the second batch.
        executor.add(List.of(new FeatureItem(1, 1.0), new FeatureItem(2, 1.0), new FeatureItem(3, 1.0), new FeatureItem(4, 1.0)));
        executor.add(List.of(new FeatureItem(1, 2.0), new FeatureItem(2, 2.0), new FeatureItem(3, 5.0), new FeatureItem(3, 6.0)));
        Set<Long> kept = executor.stopAndGetFilteredFeatures();
        assertEquals(Set.of(1L, 3L), kept);
        Path filtered = dir.resolve("filtered-features.txt");
        // Writing and re-reading the kept hashes must give the same set back; comparing sets
        // ignores order.
        FeatureExtractorHashUtils.writeFeatureHashes(kept, filtered);
        assertEquals(kept, new HashSet<>(FeatureExtractorHashUtils.readComponentHashes(filtered)));

        // The plain frequency filter drops a feature repeated inside one batch.
        AutoMLFeaturesFilterExecutor frequency = new AutoMLFeaturesFilterExecutor(List.of(new AutoMLMinFrequencyFilter(2)));
        frequency.add(List.of(new FeatureItem(1, 1.0), new FeatureItem(3, 1.0)));
        // Feature 3 is in both batches like feature 1, yet only 1 survives here, unlike the
        // per-document filter above, which kept 3.
        frequency.add(List.of(new FeatureItem(1, 1.0), new FeatureItem(3, 5.0), new FeatureItem(3, 6.0)));
        assertEquals(Set.of(1L), frequency.stopAndGetFilteredFeatures());

        // The mapper is bound to the folder: save writes what put registered, and a new instance
        // sees it only after load.
        AutoMlFeatureMapper mapper = new AutoMlFeatureMapper(dir.toString());
        mapper.put("fe-1", List.of(new Feature("w=invoice", 1.0)));
        mapper.save();
        AutoMlFeatureMapper loaded = new AutoMlFeatureMapper(dir.toString());
        loaded.load();
        // Lookups use the hash of the feature name and return the component id that listed it, or
        // null for a name never put.
        assertEquals("fe-1", loaded.get(FeatureExtractorHashUtils.generateHash("w=invoice")));
        assertEquals(null, loaded.get(FeatureExtractorHashUtils.generateHash("w=other")));
    }
}
