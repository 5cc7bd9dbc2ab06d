/*
 * Adds the token text and begin/end positions to the shared per-feature statistics, filled through
 * IeBuilder.
 */
package com.dorsadex.vds.nlp.component.explanation.statistics;

/**
 * Feature statistics of one token of an IE document.
 */
public class IeFeatureStatistics extends BaseFeatureStatistics {

    private String tokenText;
    private int tokenBeginPosition;
    private int tokenEndPosition;

    /**
     * When not set, the positions default to 0 and the text to null.
     */
    private IeFeatureStatistics(IeBuilder builder) {
        super(builder);
        this.tokenText = builder.tokenText;
        this.tokenBeginPosition = builder.tokenBeginPosition;
        this.tokenEndPosition = builder.tokenEndPosition;
    }

    public String getTokenText() {
        return tokenText;
    }

    /**
     * Because B is IeBuilder, the shared setters also return IeBuilder, so new
     * IeBuilder().score(0.4).tokenText("x").outcome("o").build() compiles with the calls in any
     * order.
     */
    public static class IeBuilder extends Builder<IeFeatureStatistics, IeBuilder> {
        private String tokenText;
        private int tokenBeginPosition;
        private int tokenEndPosition;

        public IeBuilder tokenText(String tokenText) {
            this.tokenText = tokenText;
            return this;
        }

        public IeBuilder tokenBeginPosition(int tokenBeginPosition) {
            this.tokenBeginPosition = tokenBeginPosition;
            return this;
        }

        public IeBuilder tokenEndPosition(int tokenEndPosition) {
            this.tokenEndPosition = tokenEndPosition;
            return this;
        }

        @Override
        public IeFeatureStatistics build() {
            return new IeFeatureStatistics(this);
        }
    }
}
