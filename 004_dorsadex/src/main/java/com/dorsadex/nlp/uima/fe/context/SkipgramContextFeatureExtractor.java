/*
 * Builds a single skip-gram feature for a focus element. The operation prefixes of all contexts
 * are joined into the name after SG. The features of every element each context reaches, in
 * begin-offset order, are appended as _name=value pairs. A context whose prefix is
 * PR_<skip>_<total> and that returns fewer than total minus skip elements also adds one OOB
 * marker, numbered from the count of earlier elements of the focus's class. parseCountGroup reads
 * those two numbers, and the result is one feature of weight 1.0, or nothing when no values were
 * gathered.
 */
package com.dorsadex.nlp.uima.fe.context;

import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context feature extractor based on skip grams
 * this feature extractor extract all kind of feature extractors and add position information about word index.
 * It means, concatenates all word features with current value and position index.
 *
 * @param <F> Focus element type
 * @param <S> Context element type
 */
public class SkipgramContextFeatureExtractor<F extends Element, S extends Element> extends NgramContextFeatureExtractor<F, S> {

    private static final Logger logger = LoggerFactory.getLogger(SkipgramContextFeatureExtractor.class);

    private static final String GROUP_NAME_COUNT_SKIP_ELEMENTS = "countSkipElements";
    private static final String GROUP_NAME_COUNT_ALL_ELEMENTS = "countAllElements";
    /**
     * Only PR_ is accepted here, and extract tests it with matches. This means the joined prefixes
     * of one context must form exactly PR_<skip>_<total>.
     */
    private static final String OPERATION_PATTERN_TO_GET_COUNT_ELEMENTS = "PR_(?<" + GROUP_NAME_COUNT_SKIP_ELEMENTS + ">\\d+)_(?<" + GROUP_NAME_COUNT_ALL_ELEMENTS + ">\\d+)";
    private static final String MISSING_ELEMENT_TEXT = "OOB";
    private static final Pattern PREFIX_PATTERN = Pattern.compile(OPERATION_PATTERN_TO_GET_COUNT_ELEMENTS);

    private SkipgramContextFeatureExtractor() {

    }

    protected SkipgramContextFeatureExtractor(Builder<F, S> builder) {
        this.contextClass = builder.contextClass;
        this.extractor = builder.extractor;
        this.contexts = builder.contexts;
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        // nameBuilder and valueBuilder are shared by all contexts, so the output accumulates every
        // context's prefixes and values in context order.
        StringBuilder nameBuilder = new StringBuilder("SG");
        StringBuilder valueBuilder = new StringBuilder();
        for (Context<F, S> context : contexts) {
            StringBuilder countGroupPrefixBuilder = new StringBuilder();
            for (Operation operation : context.getOperations()) {
                String prefix = operation.getOperationPrefix();
                nameBuilder.append("_").append(prefix);
                // countGroupPrefix joins only this context's prefixes with underscores, with no
                // leading underscore, so it can be matched as a whole string.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(countGroupPrefixBuilder)) {
                    countGroupPrefixBuilder.append("_");
                }
                countGroupPrefixBuilder.append(prefix);
            }
            // SG alone is 2 characters, so this passes once any context so far has appended a
            // prefix. A later context with no operations is then still executed.
            if (StringUtils.length(nameBuilder) > 2) {
                Map<Element, Collection<String>> elementsByPositionMap = new TreeMap<>(Comparator.comparingInt(Element::getBegin));
                elementsByPositionMap.putAll(context.execute(document, focusElement).asMap());
                if (!org.apache.commons.lang3.StringUtils.isEmpty(countGroupPrefixBuilder)) {
                    String countGroupPrefix = countGroupPrefixBuilder.toString();
                    if (countGroupPrefix.matches(OPERATION_PATTERN_TO_GET_COUNT_ELEMENTS)) {
                        int countElements = parseCountGroup(countGroupPrefix, GROUP_NAME_COUNT_ALL_ELEMENTS);
                        int elementBeginSkipCount = parseCountGroup(countGroupPrefix, GROUP_NAME_COUNT_SKIP_ELEMENTS);
                        int missingElements = countElements - elementBeginSkipCount;


                        // Example: PR_0_3 expects 3. With 1 element found and findPrevious
                        // returning 1 element, the marker is _OOB2=1.0. Only one marker is added
                        // however many elements are missing.
                        if (missingElements > elementsByPositionMap.size()) {
                            List<? extends Element> elementBeforeFocus = document.findPrevious(focusElement.getClass(), focusElement, countElements);
                            String missingElementSuffix = MISSING_ELEMENT_TEXT + (elementBeforeFocus.size() + 1);
                            valueBuilder.append("_").append(missingElementSuffix).append("=1.0");
                        }
                    }
                }
                for (Map.Entry<Element, Collection<String>> entry : elementsByPositionMap.entrySet()) {
                    Collection<Feature> features = extractor.extract(document, (S) entry.getKey());
                    for (Feature feature : features) {
                        Collection<String> prefixes = entry.getValue();
                        // Each value pair repeats once per prefix the element carries, so an
                        // element reached by two paths contributes its features twice.
                        int count = prefixes.size();
                        for (int i = 0; i < count; i++) {
                            valueBuilder.append("_").append(feature.getName()).append("=").append(feature.getValue());
                        }
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(valueBuilder)) {
            return Collections.singletonList(new Feature(nameBuilder.append(valueBuilder).toString(), 1.0));
        }
        return Collections.emptyList();
    }

    /**
     * Uses find, reads one named group, and returns 0 both when the pattern is absent and when the
     * digits overflow an int, logging the latter.
     */
    private static int parseCountGroup(String countGroupPrefix, String groupName) {
        Matcher matcher = PREFIX_PATTERN.matcher(countGroupPrefix);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(groupName));
            } catch (NumberFormatException e) {
                logger.warn("Could not parse {} from {} ", groupName, countGroupPrefix);
                return 0;
            }

        }
        return 0;
    }


    /**
     * The parent builder holds contextClass, extractor and contexts, and build hands them to the
     * protected constructor.
     */
    public static class Builder<F1 extends Element, S1 extends Element> extends ContextFeatureExtractor.Builder<F1, S1> {

        @Override
        public SkipgramContextFeatureExtractor<F1, S1> build() {
            return new SkipgramContextFeatureExtractor<>(this);
        }
    }
}
