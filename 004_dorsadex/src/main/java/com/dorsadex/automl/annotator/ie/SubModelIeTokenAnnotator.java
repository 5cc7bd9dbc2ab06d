/*
 * Adds a SubModelIeToken for every token covered by each SubModelIeResult in the document. Each
 * token is labelled with an outcome from the chunking and carries the result's score and model
 * code. The chunking is created only in setUp, which runs at init, so process relies on setUp
 * having run first.
 */
package com.dorsadex.automl.annotator.ie;

import com.dorsadex.nlp.automl.chunking.AutoMLChunking;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoSubModelChunking;
import com.dorsadex.nlp.automl.chunking.SubModelIeResult;
import com.dorsadex.nlp.automl.chunking.SubModelIeToken;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public class SubModelIeTokenAnnotator implements Annotator {

    private AutoMLChunking<String, Token, SubModelIeResult> chunking;

    @OnInit
    public void setUp() {
        this.chunking = new AutoMLExpandableBiesoSubModelChunking(Token.class, SubModelIeResult.class);
    }

    @Override
    public void process(Document document) {
        Collection<SubModelIeResult> subModelResults = document.findAll(SubModelIeResult.class);
        for (SubModelIeResult subModelResult : subModelResults) {
            List<Token> tokens = document.findCovered(Token.class, subModelResult);
            // Outcomes are computed against this one result alone, so overlapping results label
            // their shared tokens separately, and each result adds its own token annotations.
            List<String> outcomes = chunking.createOutcomes(document, tokens, List.of(subModelResult));

            // Outcomes pair with tokens by index, and extra outcomes are ignored. Too few outcomes
            // throw and stop the loop, and tokens already added for earlier results stay in the
            // document.
            if (tokens.size() > outcomes.size()) {
                throw new SdkException("Can't add sub-model ie tokens to document - outcomes size is less than focus annotation size");
            }

            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                SubModelIeToken.Descriptor tokenDescriptor = SubModelIeToken.descriptor()
                        .setBegin(token.getBegin())
                        .setEnd(token.getEnd())
                        .setOutcome(outcomes.get(i))
                        .setScore(subModelResult.getScore())
                        .setModelCode(subModelResult.getModelCode());
                document.add(tokenDescriptor);
            }
        }
    }
}
