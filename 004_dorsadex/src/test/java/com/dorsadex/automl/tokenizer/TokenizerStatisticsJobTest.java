/*
 * Registers two tokenizers and runs the statistics processor on one document with a gold "city"
 * field. It then reads back the per-document CSV the processor writes and sums that result with
 * the aggregator. The register returns component ids, which go into an ids file. The processor is
 * built from the register folder, that file and an output folder, so the ids are the keys that tie
 * each CSV row back to its tokenizer.
 */
package com.dorsadex.automl.tokenizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.tokenizer.annotator.CalculateTokenizerStatisticsProcessor;
import com.dorsadex.automl.tokenizer.util.TokenizerStatistics;
import com.dorsadex.automl.tokenizer.util.TokenizerStatisticsUtils;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Registered tokenizers are compared against the gold fields of a document.
 */
class TokenizerStatisticsJobTest {

    @Test
    void comparesRegisteredTokenizersAgainstGoldFields(@TempDir Path dir) throws Exception {
        // The register is opened on an existing folder, so the folder is created first.
        Path register = dir.resolve("register");
        java.nio.file.Files.createDirectories(register);
        ComponentRegister componentRegister = new ComponentRegister(register);
        String wordId = componentRegister.add(new TokenAnnotator());
        // The "\S+" pattern cuts only at whitespace, so punctuation stays attached to a word,
        // unlike the default tokenizer registered just above.
        String spaceId = componentRegister.add(new TokenAnnotator("\\S+"));
        Path ids = dir.resolve("tokenizer-ids.txt");
        ComponentRegisterUtils.writeComponentIds(List.of(wordId, spaceId), ids);

        CalculateTokenizerStatisticsProcessor processor = new CalculateTokenizerStatisticsProcessor.Builder()
                .componentRegisterPath(register.toString())
                .tokenizersIdsFile(ids.toString())
                .tokenizerStatisticsFolder(dir.resolve("stats").toString())
                .build();
        // The processor is built from paths only and is initialised through the lifecycle executor
        // before process is called.
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());

        String text = "Ship to New York, NY today";
        // Offsets 8 to 16 cover "New York": N at 8, the space at 11, York at 12 to 16.
        processor.process(new AutoMLIeDocument.Builder().id("in/doc1.html").text(text)
                .descriptors(List.of(GoldField.descriptor().setName("city").setBegin(8).setEnd(16)))
                .fieldsInfo(List.of()).build());

        // The CSV is named after the last part of the document id plus ".csv", inside the stats
        // folder.
        Collection<TokenizerStatistics> statistics = TokenizerStatisticsUtils.readTokenizerStatistics(dir.resolve("stats/doc1.html.csv"));
        Map<String, TokenizerStatistics> byId = statistics.stream().collect(Collectors.toMap(TokenizerStatistics::getId, s -> s));
        // "New" + "York" fit the field; "\S+" only finds "New" inside it ("York," runs past it).
        assertEquals(List.of(1, 2, 1), List.of(byId.get(wordId).getCharMissed(), byId.get(wordId).getTokensCount(), byId.get(wordId).getFit()));
        // "\S+" yields "New" (8-11) and "York," (12-17), and only "New" lies inside 8-16, so 8 - 3
        // = 5 characters are missed; the word tokenizer misses only the space at 11.
        assertEquals(List.of(5, 1, 0), List.of(byId.get(spaceId).getCharMissed(), byId.get(spaceId).getTokensCount(), byId.get(spaceId).getFit()));

        TokenizerStatisticsAggregator aggregator = new TokenizerStatisticsAggregator();
        aggregator.add(statistics);
        // The same two-row collection is added twice, so four rows count toward the gold count and
        // every sum doubles.
        aggregator.add(statistics);
        assertEquals(4, aggregator.getGoldCount());
        TokenizerStatistics aggregated = aggregator.getAggregatedStatistics().stream()
                .filter(s -> s.getId().equals(spaceId)).findFirst().get();
        // For "\S+" the sums are 5+5 missed characters, 1+1 tokens and 0+0 fits.
        assertEquals(List.of(10, 2, 0), List.of(aggregated.getCharMissed(), aggregated.getTokensCount(), aggregated.getFit()));
    }
}
