/*
 * Trains, packages and reloads classifiers backed by a Python model. trainClassifier instantiates
 * a serializer named by its first argument, fits the Python classifier on the liblinear training
 * file, saves it as model.python and stamps a random cache key into the manifest.
 * packageClassifier adds that model file to the jar, unpackageClassifier reads it back into the
 * classifier field, and newClassifier wraps it with the encoders. Loading goes through the shared
 * ExecutionCacheService, keyed by the manifest key or the training directory path, so repeated
 * loads can reuse one classifier.
 */
package com.dorsadex.nlp.uima.python.generic;

import com.google.common.base.Preconditions;
import com.dorsadex.automl.pipeline.ExecutionCacheService;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.classifier.jar.EncodingJarClassifierBuilder;
import com.dorsadex.mlbridge.util.JarStreams;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.ml.dataset.DatasetFormatType;
import com.dorsadex.vds.sdk.ml.python.BasePythonClassifier;
import com.dorsadex.vds.sdk.ml.python.BasePythonClassifierSerializer;
import com.dorsadex.vds.sdk.util.SerializeUtils;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericPythonOutcomeClassifierBuilder extends EncodingJarClassifierBuilder<FeatureNode[], String, Integer>
        implements ClassifierBuilder<FeatureNode[], String, Integer> {
    private static final Logger logger = LoggerFactory.getLogger(GenericPythonOutcomeClassifierBuilder.class);
    private static final ExecutionCacheService cacheService = ExecutionCacheService.getInstance();
    /**
     * The manifest's Implementation-Version attribute is reused to carry the cache key.
     */
    private static final Attributes.Name ATTR_CACHE_KEY = Attributes.Name.IMPLEMENTATION_VERSION;

    private BasePythonClassifier classifier;
    /**
     * Set by loadClassifierFromTrainingDirectory and kept as the fallback when a jar manifest has
     * no key.
     */
    private String cacheKey;

    @Override
    protected GenericPythonOutcomeClassifier newClassifier() {
        return new GenericPythonOutcomeClassifier(featuresEncoder, outcomeEncoder, classifier);
    }

    public void trainClassifier(File trainingDirectory, String... args) {
        // args holds the serializer class name, then the model name, then key/value pairs. For
        // example, {cls, m, "C", "1"} gives the map modelName=m, C=1.
        Preconditions.checkArgument(args.length >= 2, "Too short args list: %s", args.length);
        String className = args[0];
        String modelName = args[1];

        BasePythonClassifierSerializer serializer = createSerializer(className);
        Path trainingDataFile = getTrainingDataFile(trainingDirectory).toPath();
        Path modelFile = trainingDirectory.toPath().resolve(modelFileName());

        long trainingStart = System.currentTimeMillis();

        Map<String, String> map = new HashMap<>();
        map.put("modelName", modelName);
        // remaining args are key/value pairs
        for(int i=2;i<args.length;i+=2){
            map.put(args[i], args[i+1]);
        }
        // Marks the shared cache as training, so GenericPythonOutcomeClassifier.close releases its
        // Python classifier from here on.
        cacheService.setTraining(true);
        classifier = serializer.loadFromMap(trainingDirectory.toPath(), map);
        classifier.init();
        // fit reads the training file as one-based SVM format.
        classifier.fit(trainingDataFile, DatasetFormatType.SVM_ONE_BASED);
        SerializeUtils.save(classifier, modelFile);
        classifier.close();

        // A fresh random key for each training run means loading the newly packaged model cannot
        // hit a classifier cached under an earlier key.
        manifest.getMainAttributes().put(ATTR_CACHE_KEY, UUID.randomUUID().toString());

        long trainingEnd = System.currentTimeMillis();
        logger.info("Train script total time {} ms", (trainingEnd - trainingStart));
    }

    @Override
    public Classifier loadClassifier(InputStream inputStream) throws IOException {
        // The jar's manifest key wins; otherwise the previous cacheKey, such as a training
        // directory path, is kept.
        cacheKey = resolveCacheKey(inputStream, cacheKey);
        // closeForce is passed as the release action for the cached instance, since plain close
        // does nothing outside training.
        return cacheService.getOrCreate(cacheKey, () -> {
            try {
                return (GenericPythonOutcomeClassifier) super.loadClassifier(inputStream);
            } catch (IOException e) {
                throw new SdkException(e);
            }
        }, GenericPythonOutcomeClassifier::closeForce);
    }

    @Override
    protected void packageClassifier(File trainingDirectory, JarOutputStream jar) throws IOException {
        super.packageClassifier(trainingDirectory, jar);
        // The model entry is written after the parent's entries, and unpackageClassifier reads it
        // at that same position, after super has read its own.
        JarStreams.putNextJarEntry(jar, modelFileName(), new File(trainingDirectory, modelFileName()));
    }

    @Override
    protected void unpackageClassifier(JarInputStream jar) throws IOException {
        super.unpackageClassifier(jar);
        JarStreams.getNextJarEntry(jar, modelFileName());
        classifier = (BasePythonClassifier) SerializeUtils.load(jar);
    }

    @Override
    public GenericPythonOutcomeClassifier loadClassifierFromTrainingDirectory(File trainingDirectory) throws IOException{
        // The absolute path becomes the cache key and stays the fallback when a jar stream carries
        // no manifest key.
        cacheKey = trainingDirectory.getAbsolutePath();
        return (GenericPythonOutcomeClassifier) super.loadClassifierFromTrainingDirectory(trainingDirectory);
    }


    @Override
    public File getTrainingDataFile(File trainingDirectory) {
        return new File(trainingDirectory, "training-data.liblinear");
    }

    private static BasePythonClassifierSerializer createSerializer(String className) {
        try {
            return (BasePythonClassifierSerializer) Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new SdkException(e);
        }
    }

    private static String modelFileName(){
        return "model.python";
    }

    private static String resolveCacheKey(InputStream classifierJar, String defaultCacheKey) {
        String newCacheKey = defaultCacheKey;
        // Only a JarInputStream exposes a manifest; any other stream keeps the default key.
        if (classifierJar instanceof JarInputStream) {
            String key = ((JarInputStream) classifierJar).getManifest().getMainAttributes().getValue(ATTR_CACHE_KEY);
            if (key != null) {
                newCacheKey = key;
            } else {
                logger.warn("{} wasn't found in manifest. cacheKey: {}", ATTR_CACHE_KEY, newCacheKey);
            }
        }
        return newCacheKey;
    }
}
