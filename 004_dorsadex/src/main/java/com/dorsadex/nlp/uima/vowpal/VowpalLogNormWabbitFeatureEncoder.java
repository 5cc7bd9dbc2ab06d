/*
 * Applies a signed logarithmic transform only to features whose hashes appear in a
 * continuous-features file, and passes every other value through unchanged.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.automl.util.ContinuousFeaturesReader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

public class VowpalLogNormWabbitFeatureEncoder extends VowpalWabbitFeatureEncoder {

    private final Set<Long> continuousFeatureNameHashes;

    public VowpalLogNormWabbitFeatureEncoder(Path continuousFeaturesMetaFile) {
        // The set of hashes is read once, here, and later calls only test membership in it.
        continuousFeatureNameHashes = new ContinuousFeaturesReader(continuousFeaturesMetaFile).read();
    }

    @Override
    public double normalizeValue(long hash, double originalValue) {
        if (continuousFeatureNameHashes.contains(hash)) {
            return logTransform (originalValue);
        }
        return originalValue;
    }

    /**
     * Computes sign(v)*ln(1+|v|), rounded half-up to 7 decimals; for example, 3 gives 1.3862944,
     * -3 gives -1.3862944 and 0 stays 0, so sign and order are kept for negative inputs.
     */
    private static double logTransform(double value){
        return BigDecimal.valueOf(Math.signum(value) * Math.log(1.0 + Math.abs(value)))
                .setScale(7, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VowpalLogNormWabbitFeatureEncoder)) return false;
        if (!super.equals(o)) return false;
        VowpalLogNormWabbitFeatureEncoder that = (VowpalLogNormWabbitFeatureEncoder) o;
        return Objects.equals(continuousFeatureNameHashes, that.continuousFeatureNameHashes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), continuousFeatureNameHashes);
    }
}
