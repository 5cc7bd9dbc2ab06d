/*
 * Contract for finding tagged spans (AccNum) in a text string.
 */
package com.dorsadex.nlp.ssi;

import java.util.List;

public interface Extractor {
  List<AccNum> extract(String a);
}
