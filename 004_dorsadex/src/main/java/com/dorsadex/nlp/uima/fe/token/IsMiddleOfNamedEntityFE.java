package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts feature "I-NER" for an {@link Element} if it is in the middle of {@link com.dorsadex.vds.sdk.api.nlp.model.NamedEntity#getType() NamedEntity}.
 * <p>
 * Name of the feature is <b>I-NER_&lt;NamedEntityType&gt;</b>.
 */
@FeatureName("I-NER")
public class IsMiddleOfNamedEntityFE<T extends Element> extends BasePositionOfNamedEntityFE<T> {
	public static final String FEATURE_NAME = "I-NER";

	@Override
	protected Optional<Feature> findFeatureByPosition(int startIndex, int tokenCounter, String namedEntityType) {
		return isMiddlePosition(startIndex, tokenCounter) ? Optional.of(new Feature(StringUtils.join(FEATURE_NAME, "_", namedEntityType), 1.0)) : Optional.empty();
	}

	/**
	 * Middle means neither the first token (index 0) nor the last (tokenCounter - 1). In a
	 * three-token entity only index 1 qualifies, so one- and two-token entities never yield I-NER.
	 */
	private static boolean isMiddlePosition(int startIndex, int tokenCounter) {
		return startIndex > 0 && startIndex < tokenCounter - 1;
	}
}
