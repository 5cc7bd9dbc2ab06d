/*
 * Turns each document into feature instances with a time-limited extraction executor. On init, it
 * creates the executor, loads extractors from the config folder's parameters.json, and keeps only
 * those whose generated id is listed in extractor-ids.txt. It then registers each kept extractor's
 * indexes with a shared cache builder, builds the chunking reflectively and wires everything into
 * an instance creator that writes to two result folders. Each processed document is made read-only
 * with gold elements hidden, gets its cache from the collected indexes, and is bracketed by
 * executor startDocument/endDocument around the creator. initialize must run before process or
 * destroy, since both use the executor it creates.
 */
package com.dorsadex.automl.fe.annotator;

import com.dorsadex.automl.fe.instance.AutoMlFastIeFeatureInstanceCreator;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.nlp.automl.chunking.AutoMLChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFeatureExtractionExecutor;
import com.dorsadex.nlp.uima.feature.executor.AutoMLSeparateTimeLimitFeatureExtractionExecutor;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.nlp.uima.util.ParameterSerializationUtil;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastSelectionFeatureExtractionProcessor<S extends Element, F extends Element, C extends Chunk> implements AutoMLProcessor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private String feConfigFolder;

	private String feHeuristicsResultFolder;

	private String feFeatureResultFolder;
	private Class<F> focusTClass;
	private Class<S> searchTClass;
	private Class<? extends AutoMLChunking<String, F, C>> chunkingClass;
	private Class<C> scoredClass;
	private boolean compressFeatures;

	private int feTimeLimit;
	private int numOfTimeoutsToBan;
	/**
	 * Maps each kept extractor instance to its generated id; filled only in loadExtractors and
	 * then read by registerIndexes and the instance creator.
	 */
	private final Map<FeatureExtractor<?>, String> extractors = new HashMap<>();
	/**
	 * Collects the index data of all kept extractors; the same instance goes to the executor's
	 * init and later supplies the indexes for every document's cache.
	 */
	private DefaultCacheBuilder indexBuilder = new DefaultCacheBuilder();
	private AutoMlFastIeFeatureInstanceCreator<S, F,  C> featureInstanceCreator;
	private AutoMLFeatureExtractionExecutor featureExtractionExecutor;
    private List<ElementFilter<S, F>> elementFilters;
	/**
	 * Defaults to -1 from the Builder when not set.
	 */
	private int windowSizeAroundGoldAndNer;
	/**
	 * JSON array of strings, parsed once in initialize; the Builder default "[]" yields an empty
	 * list.
	 */
	private String nerCandidatesJson;
	private boolean removeDupValueTokens;
	private boolean ignoreSameDocument;
    private boolean skipPagesWithoutGolds;


    /**
     * Copies builder values without validation, so a missing folder or class only fails later,
     * inside initialize.
     */
    public FastSelectionFeatureExtractionProcessor(Builder<S, F, C> builder) {
        this.chunkingClass = builder.chunkingClass;
        this.elementFilters = builder.elementFilters;
        this.searchTClass = builder.searchClass;
		this.focusTClass = builder.focusClass;
		this.scoredClass = builder.scoredClass;
		this.feConfigFolder = builder.feConfigFolder;
		this.feHeuristicsResultFolder = builder.feResultFolder;
        this.compressFeatures = builder.compressFeatures;
        this.feTimeLimit = builder.feTimeLimit;
        this.numOfTimeoutsToBan = builder.numOfTimeoutsToBan;
        this.windowSizeAroundGoldAndNer = builder.windowSizeAroundGoldAndNer;
        this.nerCandidatesJson = builder.nerCandidatesJson;
        this.removeDupValueTokens = builder.removeDupValueTokens;
        this.ignoreSameDocument = builder.ignoreSameDocument;
        this.skipPagesWithoutGolds = builder.skipPagesWithoutGolds;
        this.feFeatureResultFolder = builder.feFeatureResultFolder;
    }

	@OnInit
	public void initialize() {
		try {
			// Must come before loadExtractors, which ends by calling init on this executor; in the
			// other order that call would hit a null field.
			createFeatureExecutor();
			loadExtractors();
			logger.info("Found {} feature extractors", extractors.size());
			// Depends on loadExtractors having filled the extractors map; with no kept extractors
			// nothing is registered and documents get a cache built from no indexes.
			registerIndexes();
			// The chunking class must declare a (Class, Class) constructor taking the focus and
			// scored classes; otherwise the reflective call throws and is wrapped in SdkException
			// below.
			AutoMLChunking<String, F, C> chunking = chunkingClass.getDeclaredConstructor(Class.class, Class.class).newInstance(focusTClass,scoredClass);
			Path fePath = Paths.get(feHeuristicsResultFolder);
			// Creates missing parent folders too and does nothing if the folder already exists.
			Files.createDirectories(fePath);
			List<String> nerCandidates = GsonUtils.GSON.fromJson(nerCandidatesJson, GsonUtils.TYPE_LIST_STRING);
			Path feaPath = Paths.get(feFeatureResultFolder);
			Files.createDirectories(feaPath);
			featureInstanceCreator =
                new AutoMlFastIeFeatureInstanceCreator.Builder<>(searchTClass, focusTClass, scoredClass)
					.chunking(chunking)
					.extractors(extractors)
					.nerCandidates(nerCandidates)
					.skipPagesWithoutGolds(skipPagesWithoutGolds)
					.ignoreSameDocument(ignoreSameDocument)
					.windowSizeAroundGoldAndNer(windowSizeAroundGoldAndNer)
					.removeDupValueTokens(removeDupValueTokens)
					.extractorExecutor(featureExtractionExecutor)
					.compressFeatures(compressFeatures)
					.feHeuristicsResultFolder(fePath)
					.feFeatureResultFolder(feaPath)
					.elementFilters(elementFilters)
					.build();
		} catch (SdkException e) {
			// SdkException passes through unchanged so it is not wrapped twice; any other failure
			// is wrapped below, so callers see a single exception type.
			throw e;
		} catch (Exception e) {
			throw new SdkException(e);
		}
	}

	@Override
	public void process(Document annotatedDocument) {
		try {
			AutoMLDocument document = (AutoMLDocument) annotatedDocument;

			// Features are computed on a read-only view in which gold elements are not shown.
			document.setMode(new DocumentMode().readOnly(true).showGoldElements(false));

			// The cache is built from the indexes registered in initialize, so it covers exactly
			// what the kept extractors declared.
			document.initializeCache(indexBuilder.getIndexes());

            // start and end bracket the creator call; if create throws, endDocument is skipped and
            // the failure surfaces as SdkException.
            featureExtractionExecutor.startDocument(annotatedDocument, focusTClass);

			featureInstanceCreator.create(annotatedDocument);

			featureExtractionExecutor.endDocument(annotatedDocument);
		} catch (SdkException e) {
			throw e;
		} catch (Exception e) {
			throw new SdkException(e);
		}
	}

	@OnDestroy
	public void destroy() {
		// Requires a prior initialize; before it, the executor field is still null.
		featureExtractionExecutor.destroy();
	}

	private void registerIndexes() {
		extractors.keySet().forEach(extractor -> {
			// Indexes are looked up by the extractor's runtime class, so two extractors of the
			// same class add the same index data.
			Set indexes = LifecycleEventExecutor.getInstance().findIndexes(extractor.getClass());
			indexBuilder.addIndexData(indexes, focusTClass);
		});
	}

	private void createFeatureExecutor() {
		// The limit is in seconds and applies per extractor run; with the Builder defaults this is
		// 60 seconds, with 3 timeouts before a ban, and interrupts on timeout.
		featureExtractionExecutor = new AutoMLSeparateTimeLimitFeatureExtractionExecutor(feTimeLimit, TimeUnit.SECONDS)
                .setNumOfTimeoutsToBan(numOfTimeoutsToBan).setInterruptOnTimeout(true);
	}

	private void loadExtractors() {
		final Path root = Paths.get(feConfigFolder);
		// A set of allowed ids; ids read from the file but matched by no configured extractor are
		// ignored.
		Set<String> allInfExtractorsIds = new HashSet<>(ComponentRegisterUtils.readComponentIds(root.resolve("extractor-ids.txt")));
		Map<String, Object> parameters = ParameterSerializationUtil.loadParameters(root.resolve("parameters.json").toFile());
		// The "FE" entry must hold a list of FeatureExtractor objects; a missing entry makes the
		// loop below fail, and that failure is wrapped by initialize.
		List<? extends FeatureExtractor> extr = (List<? extends FeatureExtractor>) parameters.get("FE");
		for (FeatureExtractor<?> featureExtractor : extr) {
			String extractorId = ComponentRegisterUtils.generateId(featureExtractor);
			if (allInfExtractorsIds.contains(extractorId)) {
				extractors.put(featureExtractor, extractorId);
				// Removing the matched id keeps duplicates out: if two configured extractors
				// generate the same id X, the first is kept and the second falls to the warning
				// branch.
				allInfExtractorsIds.remove(extractorId);
			} else {
				logger.warn("Feature extractor with id = {} could not be found in extractors set", extractorId);
			}
		}
		// The executor gets a snapshot list of the kept extractors and the index builder that
		// registerIndexes fills afterwards.
		featureExtractionExecutor.init(new ArrayList<>(extractors.keySet()), indexBuilder, focusTClass);
	}

    /**
     * Collects settings for the processor; the search, focus and scored classes are required by
     * the constructor, and the rest have the defaults shown below or stay null.
     */
    public static class Builder<S extends Element, F extends Element, C extends Chunk> {

        private int windowSizeAroundGoldAndNer = -1;
        private String nerCandidatesJson = "[]";
        private boolean removeDupValueTokens = false;
        private boolean ignoreSameDocument = false;
        private boolean skipPagesWithoutGolds = false;

		private Class<S> searchClass;
		private Class<F> focusClass;
		private Class<C> scoredClass;
		private String feConfigFolder;
		private String feResultFolder;
		private Class<? extends AutoMLChunking<String, F, C>> chunkingClass;
        private boolean compressFeatures;
        /**
         * Defaults used when the Integer setters below receive null.
         */
        private int feTimeLimit = 60;
        private int numOfTimeoutsToBan = 3;
        private List<ElementFilter<S, F>> elementFilters;
		private String feFeatureResultFolder;

		public Builder(Class<S> searchClass, Class<F> focusClass, Class<C> scoredClass) {
			this.searchClass = searchClass;
			this.focusClass = focusClass;
			this.scoredClass = scoredClass;
		}

		public Builder<S, F, C> feConfigFolder(String feConfigFolder){
			this.feConfigFolder = feConfigFolder;
            return this;
		}

		public Builder<S, F, C> feHeuristicsResultFolder(String feResultFolder) {
			this.feResultFolder =  feResultFolder;
            return this;
		}

		public Builder<S, F, C> feFeatureResultFolder(String feFeatureResultFolder) {
			this.feFeatureResultFolder =  feFeatureResultFolder;
			return this;
		}

		public Builder<S, F, C> chunkingClass(Class<? extends AutoMLChunking<String, F, C>> chunkingClass) {
			this.chunkingClass = chunkingClass;
			return this;
		}

		public Builder<S, F, C> compressFeatures(boolean compressFeatures){
			this.compressFeatures = compressFeatures;
            return this;
        }

        /**
         * Null keeps the previous value, initially 60 seconds; zero or negative values are stored
         * as given.
         */
        public Builder<S, F, C> feTimeLimit(Integer timeLimit) {
            if (timeLimit != null) {
                this.feTimeLimit = timeLimit;
            }
            return this;
        }

        public Builder<S, F, C> numOfTimeoutsToBan(Integer numOfTimeouts) {
            if (numOfTimeouts != null) {
                this.numOfTimeoutsToBan = numOfTimeouts;
            }
            return this;
        }

		public Builder<S, F, C> windowSizeAroundGoldAndNer(int windowSizeAroundGoldAndNer) {
			this.windowSizeAroundGoldAndNer = windowSizeAroundGoldAndNer;
			return this;
		}

		public Builder<S, F, C> nerCandidatesJson(String nerCandidatesJson) {
			this.nerCandidatesJson = nerCandidatesJson;
			return this;
		}

		public Builder<S, F, C> removeDupValueTokens(boolean removeDupValueTokens) {
			this.removeDupValueTokens = removeDupValueTokens;
			return this;
		}

		public Builder<S, F, C> ignoreSameDocument(boolean ignoreSameDocument) {
			this.ignoreSameDocument = ignoreSameDocument;
			return this;
		}

        public Builder<S, F, C> skipPagesWithoutGolds(boolean skipPagesWithoutGolds) {
            this.skipPagesWithoutGolds = skipPagesWithoutGolds;
            return this;
        }

        public Builder<S, F, C> elementFilters(List<ElementFilter<S, F>> elementFilters) {
            this.elementFilters = elementFilters;
            return this;
        }

		public FastSelectionFeatureExtractionProcessor<S, F, C> build() { return new FastSelectionFeatureExtractionProcessor<>(this);}
    }
}
