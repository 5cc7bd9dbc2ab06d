/*
 * The convert method may be called only once canConvert has returned true for that component.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;

import java.awt.Component;

interface ComponentConverter<T extends Component> {

	boolean canConvert(Component component);

	ComponentDTO convert(T component, String metaId);
}
