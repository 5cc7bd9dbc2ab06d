/*
 * Emits, for a focus element, the lowercased and trimmed text of the first non-empty token in its
 * cell as "FCITIC=" + text, relying on BaseCellTokenPositionFE for per-cell caching and lookup.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature extractor that creates a unigram feature for the first non-empty token of a cell,
 * features are not case sensitive.
 * <p>
 * Example: "Data" -&gt; "FCITIC=data";
 */
@DependsOn({Cell.class, Token.class})
@FeatureName(CellFirstTokenNoCaseFE.FEATURE_NAME)
public class CellFirstTokenNoCaseFE<F extends Element> extends BaseCellTokenPositionFE<F> {

    public static final String FEATURE_NAME = "FCITIC";

    @Override
    final Feature createFeature(String positionToken) {
        // The parts are joined with no extra separator: "FCITIC", "=" and "data" give
        // "FCITIC=data".
        return new Feature(StringUtils.join(new String[]{FEATURE_NAME, FEATURE_VALUE_DELIMITER, positionToken}), 1d);
    }

    @Override
    final Optional<String> selectPositionToken(List<Token> tokens) {
        // Tokens are lowercased, then trimmed, and whitespace-only tokens become empty and are
        // dropped. The reduce keeps the left operand, so it returns the first survivor: " ",
        // "Data", "Total" give "data". If every token is empty, the result is empty.
        return tokens.stream()
                .map(Token::getText)
                .map(String::toLowerCase)
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .reduce((t1, t2) -> t1);
    }
}
