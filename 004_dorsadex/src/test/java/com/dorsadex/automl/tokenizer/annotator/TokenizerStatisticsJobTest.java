package com.dorsadex.automl.tokenizer.annotator;

import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.tokenizer.util.TokenizerStatistics;
import com.dorsadex.automl.tokenizer.util.TokenizerStatisticsUtils;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job 1 with a tokenizer loaded from the component register: it is started before it tokenizes.
 */
class TokenizerStatisticsJobTest {

    @Test
    void registeredTokenizerIsStartedAndComparedWithGoldFields(@TempDir Path dir) throws Exception {
        Path register = Files.createDirectories(dir.resolve("register"));
        Path statistics = Files.createDirectories(dir.resolve("statistics"));
        String id = new ComponentRegister(register).add(new TokenAnnotator());
        ComponentRegisterUtils.writeComponentIds(Collections.singletonList(id), dir.resolve("tokenizer-ids.txt"));
        CalculateTokenizerStatisticsProcessor processor = new CalculateTokenizerStatisticsProcessor.Builder()
                .componentRegisterPath(register.toString())
                .tokenizersIdsFile(dir.resolve("tokenizer-ids.txt").toString())
                .tokenizerStatisticsFolder(statistics.toString())
                .build();
        Document document = new AutoMLIeDocument.Builder().id("in/doc1.txt").text("Total: 1,200.00 USD")
                .descriptors(Arrays.<Element.ElementDescriptor>asList(GoldField.descriptor().setBegin(6).setEnd(15).setName("total")))
                .build();

        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        processor.process(document);

        TokenizerStatistics result = TokenizerStatisticsUtils.readTokenizerStatistics(statistics.resolve("doc1.txt.csv"))
                .iterator().next();
        assertEquals(Arrays.asList(id, 0, 5, 1),
                Arrays.asList(result.getId(), result.getCharMissed(), result.getTokensCount(), result.getFit()));
    }
}
