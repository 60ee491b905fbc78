/* Stand-in for the Socialize SDK's Entity (the real SDK can't be had here): the key and name of
 * the thing being shared. */
package com.socialize.entity;

public final class Entity {
	private final String key;
	private final String name;

	private Entity(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public static Entity newInstance(String key, String name) {
		return new Entity(key, name);
	}
}
