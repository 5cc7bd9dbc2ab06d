package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature: the last non-blank token in a cell, lowercased.
 */
@FeatureName("CellLastTokenNoCase")
public class CellLastTokenNoCaseFE<T extends Element> extends BaseCellTokenPositionFE<T> {

  public static final String FEATURE_NAME = "CellLastTokenNoCase";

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
    // Lowercased before trimming and filtering: "Net", "USD ", " " gives "usd". Only blank tokens
    // give an empty Optional.
    return tokenList.stream()
        .map(Token::getText)
        .map(String::toLowerCase)
        .map(String::trim)
        .filter(StringUtils::isNotEmpty)
        .reduce((s, s2) -> s2);
  }

}
