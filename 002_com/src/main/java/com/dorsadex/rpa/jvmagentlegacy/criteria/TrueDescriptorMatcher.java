/*
 * Matcher that accepts every component for every descriptor, ignoring all criteria.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

public final class TrueDescriptorMatcher implements DescriptorMatcher {
    @Override
    public boolean matches(Component component, Descriptor descriptor) {
        return true;
    }
}
