/*
 * Exposes an int through getName; ProductType implements it by returning a string resource id.
 */
package com.calnotro.lantern.types;

public interface NamedEnum {

	int getName();
}
