/*
 * A BaseFeatureStatistics with no fields of its own, created only through ClassificationBuilder.
 */
package com.dorsadex.vds.nlp.component.explanation.statistics;

/**
 * Feature statistics of a classified document.
 */
public class ClassificationFeatureStatistics extends BaseFeatureStatistics {

    private ClassificationFeatureStatistics(ClassificationBuilder builder) {
        super(builder);
    }

    /**
     * Passing itself as B makes the inherited setters return ClassificationBuilder, so chains end
     * in a typed build.
     */
    public static class ClassificationBuilder extends Builder<ClassificationFeatureStatistics, ClassificationBuilder> {

        @Override
        public ClassificationFeatureStatistics build() {
            return new ClassificationFeatureStatistics(this);
        }
    }
}
