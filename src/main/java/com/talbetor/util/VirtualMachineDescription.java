/*
 * Describes a running virtual machine; the pid and the description are annotated for JSON output.
 */
package com.talbetor.util;

import com.sun.tools.attach.VirtualMachineDescriptor;

import org.codehaus.jackson.annotate.JsonProperty;

public interface VirtualMachineDescription {

	@JsonProperty
	int getPid();

	@JsonProperty
	String getDescription();

	VirtualMachineDescriptor getDescriptor();
}
