/*
 * Feature encoder that divides each value by a per-feature L2 norm, reading the norms once in the
 * constructor from a CSV of hash and norm pairs into a primitive-keyed map. skip leaves out NaN
 * values and features with no loaded norm, and normalizeValue reads the norm for a hash from that
 * map. Equality and hash cover the inherited finalization flag and mapping as well as the norm
 * table.
 */
package com.dorsadex.automl.encoder;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.encoder.InMemoryFeatureEncoder;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * {@link L2NormFeatureEncoder} is a feature encoder which divides feature values by their L2 norm.
 */
public class L2NormFeatureEncoder extends InMemoryFeatureEncoder {

  public static final String HASH_HEADER = "HASH";
  public static final String NORM_HEADER = "NORM";
  private static final List<String> HEADERS = ImmutableList.of(HASH_HEADER, NORM_HEADER);

  /**
   * Map of [featureNameHash -> bestL2 norm of corresponding feature]
   */
  private final Map<Long, Double> bestFeatureToL2NormMap = new Long2DoubleOpenHashMap();

  public L2NormFeatureEncoder(Path path) {
    super();

    // The column names are fixed to HASH and NORM and the file's first row is skipped as a header,
    // so its text is never checked. A repeated hash keeps the norm from its last row. Non-numeric
    // text makes Long.valueOf or Double.valueOf throw NumberFormatException, which is not wrapped
    // in SdkException.
    try (CSVParser parser = new CSVParser(FeatureFileUtils.createReader(path),
        CSVFormat.RFC4180.withHeader(Iterables.toArray(HEADERS, String.class)).withSkipHeaderRecord())) {
      parser.forEach(record -> bestFeatureToL2NormMap.put(
          Long.valueOf(record.get(HASH_HEADER)),
          Double.valueOf(record.get(NORM_HEADER))
      ));
    } catch (IOException ioe) {
      // Only an IOException from reading the file is turned into an SdkException that names the
      // path.
      throw new SdkException(String.format("Error reading file %s.", path), ioe);
    }
  }

  @Override
  protected boolean skip(long featureNameHash, double featureValue) {
    return (Double.isNaN(featureValue) || !bestFeatureToL2NormMap.containsKey(featureNameHash));
  }

  @Override
  public double normalizeValue(long featureNameHash, double value) {
    double l2Norm = bestFeatureToL2NormMap.get(featureNameHash);
    // A norm of 4.0 turns a value of 2.0 into 0.5; a norm of zero returns the value unchanged
    // instead of dividing by zero.
    return (l2Norm != 0d) ? (value / l2Norm) : value;
  }

  @Override
  public int hashCode() {
    return Objects.hash(isFinalized, mapping, bestFeatureToL2NormMap);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    L2NormFeatureEncoder that = (L2NormFeatureEncoder) o;
    return Objects.equals(isFinalized, that.isFinalized) &&
        Objects.equals(mapping, that.mapping) &&
        Objects.equals(bestFeatureToL2NormMap, that.bestFeatureToL2NormMap);
  }
}
