/*
 * Gives each focus element inside a cell one feature per token of that cell: a cell with n covered
 * tokens yields NTICGE_1 through NTICGE_n, all weighted 1.0, so NTICGE_i is present exactly when
 * the cell has at least i tokens. onStart computes these per cell and caches them in featuresMap
 * keyed by focus element. extract only reads that cache, and onComplete empties it. init must run
 * before onStart, since it creates the map.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
@DependsOn({Cell.class, Token.class})
@FeatureName(CellSizeFE.FEATURE_NAME)
public class CellSizeFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "NTICGE_";

  // Per-document cache from focus element to its cell's token features; filled in onStart and
  // emptied in onComplete.
  private transient Map<T, List<Feature>> featuresMap;

  @OnInit
  public void init(CacheBuilder cacheBuilder, Class<T> focusClass) {
    // Registers the focus-class/Cell pairing with the cache builder before any document is
    // processed.
    cacheBuilder.covered(focusClass, Cell.class);
    featuresMap = new HashMap<>();
  }

  @OnDocumentStart
  public void onStart(Document document, Class<T> focusElementClass) {
    document.findAll(Cell.class).forEach((c) -> {
      List<Feature> features = createTokenFeatures(document, c);
      List<T> focusElements = findCellElements(document, focusElementClass, c);

      // Every focus element of one cell gets the same list instance; an element covered by more
      // than one cell keeps the list of the cell visited last.
      focusElements.forEach(element -> featuresMap.put(element, features));
    });
  }

  @Override
  public Collection<Feature> extract(Document d, T focusElement){
    // Elements not found inside any cell during onStart get an empty list.
    return featuresMap.getOrDefault(focusElement, Collections.emptyList());
  }

  @OnDocumentComplete
  public void onComplete() {
    // Clearing keeps one document's features from being returned for the next document.
    featuresMap.clear();
  }

  private static List findCellElements(Document document, Class focusClass, Cell cell) {
    // When the focus class is Cell itself, the cell is its own single focus element, since no
    // other lookup is done for that case.
    if (Cell.class.equals(focusClass)) {
      return Collections.singletonList(cell);
    } else {
      //whole cell only
      return document.findCovered(focusClass, cell);
    }
  }

  private static List<Feature> createTokenFeatures(Document document, Cell cell) {
    List<Feature> features = new ArrayList<>();

    List<Token> tokens = document.findCovered(Token.class, cell);
    if (!tokens.isEmpty()) {
      // Example: a cell covering 3 tokens adds NTICGE_1, NTICGE_2 and NTICGE_3; a cell with no
      // tokens gets an empty list.
      for (int i = 1; i <= tokens.size(); i++) {
        features.add(new Feature(FEATURE_NAME + i, 1.0));
      }
    }
    return features;
  }


}
