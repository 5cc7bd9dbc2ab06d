/*
 * Checks two kinds of composite extractors on documents from FeatureTestDocuments. One reads
 * sub-model score maps attached as elements; the others are decorators that delegate to child
 * extractors. Each assertion runs an extractor over every element of a focus type and compares the
 * formatted features in order. The expected lists therefore also fix the order of elements and of
 * children.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.nlp.automl.classification.SubModelLabel;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.ContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.nlp.uima.fe.token.IsFirstCharacterUpperCaseFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 8: sub-model scores of an ensemble as features; family 9: decorators that run other extractors.
 */
class CompositeFeaturesTest {

    @Test
    void turnsSubModelScoresIntoFeatures() {
        String text = "Pay now";
        // A LinkedHashMap keeps bill before letter, matching the order of the expected features.
        Map<String, Double> first = new LinkedHashMap<>();
        first.put("bill", 0.75);
        first.put("letter", 0.25);
        // Both sub-model labels span the whole text, so the single Content focus sees both, m1
        // before m2.
        List<com.dorsadex.vds.sdk.api.nlp.model.Element.ElementDescriptor> labels = Arrays.asList(
                SubModelLabel.descriptor().setModelId("m1").setCategoriesScores(first).setBegin(0).setEnd(text.length()),
                SubModelLabel.descriptor().setModelId("m2").setCategoriesScores(Collections.singletonMap("bill", 0.5))
                        .setBegin(0).setEnd(text.length()));

        // Names follow SubModel_, then the model id, an underscore and the category. The score
        // becomes the value, and since none equals 1, each shows after a colon.
        assertEquals(Arrays.asList("SubModel_m1_bill:0.75", "SubModel_m1_letter:0.25", "SubModel_m2_bill:0.5"),
                extract(tokenized(text, labels), new SubModelClassificationResultFE<>(), Content.class));
    }

    @Test
    void decoratorsRunAndStartTheirChildren() {
        // the second child builds its feature when it is started
        LinkedHashSet<FeatureExtractor<Token>> children = new LinkedHashSet<>(Arrays.asList(new LowerCaseFE<>(),
                new IsFirstCharacterUpperCaseFE<>()));
        // The aggregate runs the children in set order on each token. Invoice and INV-2018 each
        // yield a lower-case form and Upp, while dated, with a lower-case first letter, yields
        // only its LC feature.
        assertEquals(Arrays.asList("LC=invoice", "Upp", "LC=inv-2018", "Upp", "LC=dated"),
                extract(new AggregateResultsFE<>(children), Token.class).subList(0, 5));

        // every token of every row of the table, with the token that follows it
        ContextFeatureExtractor<Token, Token> nextToken = new ContextFeatureExtractor.Builder<Token, Token>().contextClass(Token.class)
                .featureExtractor(new LowerCaseFE<>())
                .addContext(new Context.Builder<Token, Token>().operation(Operations.next(Token.class, 1)).build()).build();
        // The next token is not limited to the row. Price yields pen, and $30.00 yields total, a
        // token outside the table, so each of the nine table tokens gets exactly one feature.
        assertEquals(Arrays.asList("CTX_FL_0_1_0_LC=qty", "CTX_FL_0_1_0_LC=price", "CTX_FL_0_1_0_LC=pen", "CTX_FL_0_1_0_LC=2",
                        "CTX_FL_0_1_0_LC=$1,200.50", "CTX_FL_0_1_0_LC=ink", "CTX_FL_0_1_0_LC=10", "CTX_FL_0_1_0_LC=$30.00",
                        "CTX_FL_0_1_0_LC=total"),
                extract(new BoundsDecoratorFE<>(Row.class, Token.class, nextToken), Table.class));
    }
}
