/*
 * Builds a DTO for a component, or for an item inside it, that is named by a meta id. The
 * converters are checked in a fixed order, and the first whose canConvert matches is the only one
 * tried. If it finds no matching item, or no converter applies, the whole component is built by
 * ComponentDTOAwtBuilder.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public final class AggregateComponentBuilder {
	private final Component component;
	private final boolean includeChildren;
	private final List<ComponentConverter> converters = new ArrayList<>();

	public AggregateComponentBuilder(Component component, boolean includeChildren) {
		this.component = Assert.notNull(component);
		// This flag is used only in the fallback build.
		this.includeChildren = includeChildren;
		converters.add(new JTableConverter());
		converters.add(new JTreeConverter());
		converters.add(new JTabbedPaneConverter());
		converters.add(new DTreeConverter());
	}

	public ComponentDTO build(String metaId) {
		ComponentConverter converter = getConverter();
		if (converter != null) {
			// The raw converter type lets the component pass unchecked; canConvert is what
			// guarantees it has the type convert expects.
			ComponentDTO componentDto = converter.convert(component, metaId);
			if (componentDto != null) {
				return componentDto;
			}
		}

		return new ComponentDTOAwtBuilder(component, includeChildren).build();
	}

	private ComponentConverter getConverter() {
		for (ComponentConverter converter : converters) {
			if (converter.canConvert(component)) {
				return converter;
			}
		}
		return null;
	}
}
