/*
 * Feature encoder that applies a signed logarithm only to features whose name hashes are listed as
 * continuous, passing all other values through unchanged. The hash set is read once at
 * construction from the given path.
 */
package com.dorsadex.automl.encoder;

import com.dorsadex.automl.util.ContinuousFeaturesReader;
import com.dorsadex.nlp.uima.encoder.InMemoryFeatureEncoder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

/**
 * LogNormFeatureEncoder is a feature encoder which normalizes continuous features
 * with a signed logarithm.
 */
public class LogNormFeatureEncoder extends InMemoryFeatureEncoder {

  private final Set<Long> continuousFeatureNameHashes;

  public LogNormFeatureEncoder(Path continuousFeatureNamesPath) {
    super();
    this.continuousFeatureNameHashes =
        new ContinuousFeaturesReader(continuousFeatureNamesPath).read();
  }

  @Override
  public double normalizeValue(long featureNameHash, double value) {
    if (continuousFeatureNameHashes.contains(featureNameHash)) {
      return logNormalize(value);
    }
    return value;
  }

  private static double logNormalize(double x) {
    // Computes sign(x) times ln(1 + |x|) rounded half-up to 7 decimals: x = -1 gives -0.6931472
    // and x = 0 gives 0. BigDecimal.valueOf throws NumberFormatException when the result is NaN or
    // infinite.
    return BigDecimal.valueOf(Math.signum(x) * Math.log(1 + Math.abs(x))).setScale(7, RoundingMode.HALF_UP)
        .doubleValue();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LogNormFeatureEncoder)) {
      return false;
    }
    // Inherited state is compared by the base class before the continuous hash sets.
    if (!super.equals(o)) {
      return false;
    }
    LogNormFeatureEncoder that = (LogNormFeatureEncoder) o;
    return Objects.equals(continuousFeatureNameHashes, that.continuousFeatureNameHashes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), continuousFeatureNameHashes);
  }
}
