/*
 * Rejects every component whatever the descriptor holds; the provider assigns it to the ID, HANDLE
 * and CLASSNN criteria.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

public final class FalseDescriptorMatcher implements DescriptorMatcher {

  @Override public boolean matches(Component component, Descriptor descriptor) {
    return false;
  }

}
