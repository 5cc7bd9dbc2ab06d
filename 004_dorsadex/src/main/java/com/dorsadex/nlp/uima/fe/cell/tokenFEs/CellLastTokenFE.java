package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/** Feature: the last token in a cell */
@FeatureName("LastTokenInCell")
public class CellLastTokenFE<T extends Element> extends BaseCellTokenPositionFE<T> {

  public static final String FEATURE_NAME = "LastTokenInCell";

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
   * @return optional String (last token) which was selected from current element
   */
  @Override
  final Optional<String> selectPositionToken(List<Token> tokenList) {
    // Keeps the last token whose trimmed text is non-empty, case preserved. Example: "Net", "100
    // ", " " gives "100". A cell with no such token gives an empty Optional, so no feature.
    return tokenList.stream()
        .map(Token::getText)
        .map(String::trim)
        .filter(StringUtils::isNotEmpty)
        .reduce((s, s2) -> s2);
  }

}
