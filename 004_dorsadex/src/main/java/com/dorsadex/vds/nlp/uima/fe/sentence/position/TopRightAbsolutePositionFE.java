/*
 * For each layout block that covers the focus element, emits the block's top and right positions
 * as features whose names carry the block's index in the covering list and the value. onInit
 * registers the focus-to-layout-block covering cache that extract queries.
 */
package com.dorsadex.vds.nlp.uima.fe.sentence.position;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@FeatureName(TopRightAbsolutePositionFE.FEATURE_NAME)
public class TopRightAbsolutePositionFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "absolute_pos";
    protected static final String TOP_FEATURE_NAME = "top";
    protected static final String RIGHT_FEATURE_NAME = "right";

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, Class<T> focusType) {
        cacheBuilder.covering(focusType, LayoutBlock.class);
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final List<Feature> features = new ArrayList<>();

        final List<LayoutBlock> layoutBlocks = document.findCovering(LayoutBlock.class, element);

        // Two covering blocks give four features: "top0=…", "right0=…", "top1=…" and "right1=…",
        // each with weight 1.0; with no block the list stays empty.
        for (int i = 0; i < layoutBlocks.size(); i++) {
            final LayoutBlock layoutBlock = layoutBlocks.get(i);
            features.add(new Feature(StringUtils.join(new String[]{TOP_FEATURE_NAME + i, "=",
                    String.valueOf(layoutBlock.getTopPosition())}), 1.0));
            features.add(new Feature(StringUtils.join(new String[]{RIGHT_FEATURE_NAME + i, "=",
                    String.valueOf(layoutBlock.getRightPosition())}), 1.0));
        }

        return features;
    }
}
