package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/** Feature: first and second tokens in a cell lowered. If there is only one token in a cell, it's lowered */
@FeatureName("FirstTwoCaseInsensitiveTokensInCell")
public class CellFirstTwoTokensNoCaseFE<T extends Element> extends BaseCellTokenPositionFE<T> {

  public static final String FEATURE_NAME = "FirstTwoCaseInsensitiveTokensInCell";

  /**
   * Method creates feature for recognized token
   * @param token is token from FE
   * @return created feature
   */
  @Override
  final Feature createFeature(String token) {
    return new Feature(StringUtils.join(FEATURE_NAME, "=", token), 1);
  }

  /**
   *
   * @param tokenList is token list from current cell
   * @return optional String (two tokens joined by underscore) which were selected from current element
   */
  @Override
  final Optional<String> selectPositionToken(List<Token> tokenList) {
    // Whitespace-only tokens are dropped before the limit, so they never take one of the two
    // slots. Example: "Total", " ", "Amount", "Due" gives "total_amount"; one token gives just
    // that token; an empty list gives an empty Optional.
    return tokenList.stream()
        .map(Token::getText)
        .map(String::toLowerCase)
        .map(String::trim)
        .filter(StringUtils::isNotEmpty)
        .limit(2)
        .reduce((s, s2) -> StringUtils.join(s, "_", s2));
  }

}
