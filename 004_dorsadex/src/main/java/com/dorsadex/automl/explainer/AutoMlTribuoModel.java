/*
 * Wraps a ClassifierTribuoAdapter as a Tribuo Model of Label so that explainability code can call
 * predict on it. Each prediction is delegated to the adapter, and the other overridden Model
 * operations throw NotImplementedException. Because a Model needs provenance, the constructor
 * supplies a placeholder ModelProvenance built from hard-coded maps of empty strings, zeros and
 * false.
 */
package com.dorsadex.automl.explainer;

import com.oracle.labs.mlrg.olcut.provenance.ListProvenance;
import com.oracle.labs.mlrg.olcut.provenance.MapProvenance;
import com.oracle.labs.mlrg.olcut.provenance.Provenance;
import com.oracle.labs.mlrg.olcut.provenance.primitives.BooleanProvenance;
import com.oracle.labs.mlrg.olcut.provenance.primitives.DateTimeProvenance;
import com.oracle.labs.mlrg.olcut.provenance.primitives.IntProvenance;
import com.oracle.labs.mlrg.olcut.provenance.primitives.StringProvenance;
import com.oracle.labs.mlrg.olcut.util.Pair;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.NotImplementedException;
import org.tribuo.Example;
import org.tribuo.Excuse;
import org.tribuo.ImmutableFeatureMap;
import org.tribuo.ImmutableOutputInfo;
import org.tribuo.Model;
import org.tribuo.Prediction;
import org.tribuo.classification.Label;
import org.tribuo.provenance.DatasetProvenance;
import org.tribuo.provenance.ModelProvenance;
import org.tribuo.provenance.impl.EmptyDatasetProvenance;
import org.tribuo.provenance.impl.EmptyTrainerProvenance;

/**
 * fake implementation of {@link Model} for AutoML for model explainability
 */
public class AutoMlTribuoModel extends Model<Label> {
    /**
     * Marked transient, so Java serialization does not write it, and it is null in a deserialized
     * instance.
     */
    private final transient ClassifierTribuoAdapter classifierAdapter;

    protected AutoMlTribuoModel(
            ClassifierTribuoAdapter classifierAdapter,
            ImmutableFeatureMap featureIDMap,
            ImmutableOutputInfo<Label> labelIDMap) {
        // The name is "MODEL_" followed by the epoch milliseconds at construction, so two
        // instances built in the same millisecond share a name. The final true tells the parent
        // Model that this model generates probabilities.
        super("MODEL_" + System.currentTimeMillis(), new EmptyModelProvenance(), featureIDMap, labelIDMap, true);
        this.classifierAdapter = classifierAdapter;
    }

    @Override
    public Prediction<Label> predict(Example<Label> example) {
        // Prediction relies wholly on the adapter; this class does not consult the feature or
        // output maps it was given.
        return classifierAdapter.predict(example);
    }

    @Override
    public Map<String, List<Pair<String, Double>>> getTopFeatures(int n) {
        throw new NotImplementedException("There is no need to getTopFeatures of model for model explainability");
    }

    @Override
    public Optional<Excuse<Label>> getExcuse(Example<Label> example) {
        throw new NotImplementedException("There is no need to getExcuse for model explainability");
    }

    @Override
    protected Model<Label> copy(String newName, ModelProvenance newProvenance) {
        throw new NotImplementedException("There is no need to copy model for model explainability");
    }

    /**
     * Placeholder provenance whose map entries carry empty names and default values rather than
     * details of a real trainer or dataset.
     */
    private static class EmptyModelProvenance extends ModelProvenance {
        public static final String TRIBUO_VERSION = "tribuo-version";

        public EmptyModelProvenance() {
            super(buildModelProvenanceMap());
        }

        /**
         * Builds the entries handed to the ModelProvenance constructor, with the dataset and
         * trainer entries nested as provenance objects.
         */
        private static Map<String, Provenance> buildModelProvenanceMap() {
            Map<String, Provenance> map = new HashMap<>();
            map.put("class-name", new StringProvenance("", ""));
            map.put("dataset", new DatasetProvenance(buildDatasetProvenanceMap()));
            map.put("trainer", new EmptyTrainerProvenance());
            // Records the construction time, since no training takes place.
            map.put("trained-at", new DateTimeProvenance("", OffsetDateTime.now()));
            map.put("instance-values", new MapProvenance());
            map.put(TRIBUO_VERSION, new StringProvenance("", ""));
            return map;
        }

        /**
         * Describes an empty dataset: zero examples, features and outputs, with the dense and
         * sequence flags both false.
         */
        private static Map<String, Provenance> buildDatasetProvenanceMap() {
            Map<String, Provenance> map = new HashMap<>();
            map.put("class-name", new StringProvenance("", ""));
            map.put("datasource", new EmptyDatasetProvenance());
            map.put("transformations", new ListProvenance());
            map.put("is-dense", new BooleanProvenance("", false));
            map.put("is-sequence", new BooleanProvenance("", false));
            map.put("num-examples", new IntProvenance("", 0));
            map.put("num-features", new IntProvenance("", 0));
            map.put("num-outputs", new IntProvenance("", 0));
            map.put(TRIBUO_VERSION, new StringProvenance("", ""));
            return map;
        }
    }
}
