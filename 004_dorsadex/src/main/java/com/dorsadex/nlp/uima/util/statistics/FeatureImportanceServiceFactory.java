/*
 * Process-wide registry of feature importance services: one classification service, plus one
 * information extraction service per tag. The services sit in a static map reached through a
 * lazily created singleton. The createOrReturn methods build a service on the first request for
 * its key and return that same instance afterwards. The get methods only look a service up and
 * return null when none was created.
 */
package com.dorsadex.nlp.uima.util.statistics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FeatureImportanceServiceFactory {

    public static final String LIBLINEAR_CLASSIFICATION_SERVICE = "liblinearClassification";
    public static final String HEURISTIC_IE_SERVICE = "heuristicIe";

    private static final String LIBLINEAR_IE_SERVICE_PREFIX = "liblinearIe_";

    private static FeatureImportanceServiceFactory instance;
    private static final Map<String, BaseFeatureImportanceService> services = new HashMap<>();

    private FeatureImportanceServiceFactory() {
    }

    public static synchronized FeatureImportanceServiceFactory getInstance() {
        if (instance == null) {
            instance = new FeatureImportanceServiceFactory();
        }
        return instance;
    }

    public ClassificationLiblinearFeatureImportanceService createOrReturnClassificationLiblinearFeatureImportanceService(String liblinearClassifierPath) {
        // The path matters only on the first call; later calls return the existing service even
        // when given a different path.
        return (ClassificationLiblinearFeatureImportanceService)
                services.computeIfAbsent(LIBLINEAR_CLASSIFICATION_SERVICE,
                        k -> new ClassificationLiblinearFeatureImportanceService(liblinearClassifierPath));
    }

    public ClassificationLiblinearFeatureImportanceService getClassificationLiblinearFeatureImportanceService() {
        return (ClassificationLiblinearFeatureImportanceService)
                services.get(LIBLINEAR_CLASSIFICATION_SERVICE);
    }

    public IeLiblinearFeatureImportanceService createOrReturnIeLiblinearFeatureImportanceService(String informationElementTag,
                                                                                                 String liblinearClassifierPath) {
        return (IeLiblinearFeatureImportanceService)
                services.computeIfAbsent(toIeServiceKey(informationElementTag),
                        k -> new IeLiblinearFeatureImportanceService(liblinearClassifierPath));
    }

    public IeLiblinearFeatureImportanceService getIeLiblinearFeatureImportanceService(String informationElementTag) {
        return (IeLiblinearFeatureImportanceService)
                services.get(toIeServiceKey(informationElementTag));
    }

    /**
     * The prefix keeps IE keys apart from the classification key; for example, tag PER maps to
     * liblinearIe_PER.
     */
    private static String toIeServiceKey(String informationElementTag) {
        return LIBLINEAR_IE_SERVICE_PREFIX + informationElementTag;
    }

    /**
     * Returns the map's live values view, so services created later also appear in it.
     */
    public Collection<BaseFeatureImportanceService> getAllServices() {
        return services.values();
    }
}
