/*
 * Runtime-visible parameter annotation whose value and description elements map, through
 * DescriptorKey, to the Name and Description fields of a JMX descriptor.
 */
package com.talbetor.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.DescriptorKey;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParamDesc {

	@DescriptorKey( "Name" )
	public String value();

	@DescriptorKey( "Description" )
	public String description() default "";

}
