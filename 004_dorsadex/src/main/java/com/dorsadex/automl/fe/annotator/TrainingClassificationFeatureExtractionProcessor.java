/*
 * Writes labelled training instances for document classification, extending the base processor
 * that supplies initialize, startDocumentProcessing, endDocumentProcessing and extractFeatures.
 * initialize creates a DataWriter reflectively from the results folder and turns on compression
 * when the writer supports it. Each document is made read-only with gold elements shown, so its
 * first GoldLabel can label the instance. Its features are extracted and optionally reduced to
 * those whose name hash appears in a filter file. One Instance per labelled document is then
 * written, and documents without a gold label produce no output.
 */
package com.dorsadex.automl.fe.annotator;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.uima.api.writer.AutoMLDocumentAwareWriter;
import com.dorsadex.nlp.uima.api.writer.CompressionSupportWriter;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainingClassificationFeatureExtractionProcessor extends BaseClassificationFeatureExtractionProcessor {

	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Stays null if createWriter fails, because initialize only logs that failure.
	 */
	protected DataWriter<String> writer;

	private final Class<? extends DataWriter<String>> writerClass;
	private final String resultsFolder;
	private final boolean compressFeatures;
	private final String filteredFeaturesFile;
	
	public TrainingClassificationFeatureExtractionProcessor(Builder builder) {
		super(builder);
		this.compressFeatures = builder.compressFeatures;
		this.writerClass = builder.writerClass;
		this.resultsFolder = builder.resultsFolder;
		this.filteredFeaturesFile = builder.filteredFeaturesFile;
	}
	
	@OnInit
	@Override
	public void initialize() {
		// The base initialization runs first; the writer is created afterwards.
		super.initialize();
		try {
			createWriter();
		} catch (Exception e) {
			logger.error("Can not initialize data writer", e);
		}
		// instanceof is false for a null writer, so this step is skipped when creation failed.
		if (writer instanceof CompressionSupportWriter) {
			((CompressionSupportWriter) writer).setCompression(compressFeatures);
		}
	}

	@Override
	public void process(Document annotatedDocument) {
		try {

			AutoMLDocument document = (AutoMLDocument) annotatedDocument;

			// Gold elements must be visible here, or findAll(GoldLabel) below would find no label
			// to write.
			document.setMode(new DocumentMode().readOnly(true).showGoldElements(true));

			startDocumentProcessing(document);

			documentProcessing(document);

			endDocumentProcessing(document);
			
		} catch (Exception e) {
			throw new SdkException(e);
		}
	}

	protected void documentProcessing(AutoMLDocument document) {
		try {

			if (writer instanceof AutoMLDocumentAwareWriter) {
				((AutoMLDocumentAwareWriter) writer).startDocument(document);
			}

			List<Feature> features = extractFeatures(document);

			features = filterFeatures(features);

			// Only the first label in findAll order is used; any further gold labels on the
			// document are ignored.
			Optional<GoldLabel> goldLabel = document.findAll(GoldLabel.class).stream().findFirst();

			// Without a gold label nothing is written, and endDocument is not called even if
			// startDocument was.
			if (goldLabel.isPresent()) {

				Instance instance = new Instance(goldLabel.get().getName(), features);

				writer.write(instance);

				if (writer instanceof AutoMLDocumentAwareWriter) {
					((AutoMLDocumentAwareWriter) writer).endDocument(document);
				}

			}

		} catch (Exception e) {
			throw new SdkException(e);
		}
	}

	private List<Feature> filterFeatures(List<Feature> features) {
		// The filter file is read again on every call, so each processed document re-reads it.
		Set<Long> featureHashes = readFilteredFeatureHashes();
		if (featureHashes != null) {
			// Keeps a feature only if the hash of its name is in the set; an empty file drops
			// every feature, while no file (null set) keeps them all.
			features = features.stream().filter(feat -> featureHashes.contains(FeatureExtractorHashUtils.generateHash(feat.getName()))).collect(Collectors.toList());
		}
		return features;
	}

	private Set<Long> readFilteredFeatureHashes() {
		Set<Long> featureHashes = null;
		if (filteredFeaturesFile != null) {
			featureHashes = new HashSet<>(FeatureExtractorHashUtils.readComponentHashes(Paths.get(filteredFeaturesFile)));
		}
		return featureHashes;
	}
	
	private void createWriter() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// The writer class must declare a constructor taking a File; it receives the results
		// folder.
		writer = writerClass.getDeclaredConstructor(File.class).newInstance(Paths.get(resultsFolder).toFile());
	}

	public static class Builder extends BaseClassificationFeatureExtractionProcessor.Builder<TrainingClassificationFeatureExtractionProcessor, Builder> {

		private String resultsFolder;
		private boolean compressFeatures = false;
		private Class<? extends DataWriter<String>> writerClass;
		private String filteredFeaturesFile;
		
		public Builder writerClass(Class<? extends DataWriter<String>> writerClass) {
			this.writerClass = writerClass;
			return this;
		}

		/**
		 * The parameter is a boxed Boolean, so passing null throws NullPointerException on
		 * unboxing.
		 */
		public Builder compressFeatures(Boolean compressFeatures) {
			this.compressFeatures = compressFeatures;
			return this;
		}

		public Builder resultsFolder(String resultsFolder) {
			// Null keeps the previous value, which starts as null.
			if (resultsFolder != null) {
				this.resultsFolder = resultsFolder;
			}
			return this;
		}

		public Builder filteredFeaturesFile(String filteredFeaturesFile) {
			this.filteredFeaturesFile = filteredFeaturesFile;
			return this;
		}

		@Override
		public TrainingClassificationFeatureExtractionProcessor build() {
			return new TrainingClassificationFeatureExtractionProcessor(this);
		}
	}
}
