/*
 * Contract for testing one component against criteria held in a descriptor, returning true on a
 * match.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

public interface DescriptorMatcher {

  boolean matches(Component component, Descriptor descriptor);

}
