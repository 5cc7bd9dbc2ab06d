/*
 * Common contract for anything that supplies child container DTOs.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ContainerDTO;

public interface ChildrenProvider {
	ContainerDTO[] children();
}
