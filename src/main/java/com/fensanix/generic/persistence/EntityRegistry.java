package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.Attribute;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which serialized attributes may be written as shared (entity) definitions, each
 * under a name prefix. Attributes are held weakly.
 */
public final class EntityRegistry
{
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final EntityRegistry instance = new EntityRegistry();

	/**
	 * Weak keys let an entry be dropped once nothing else refers to its attribute.
	 */
	private final Map candidates = new WeakHashMap();
	private final Map collections = new WeakHashMap();

	private EntityRegistry()
	{
	}

	/**
	 * @return the registry
	 */
	public static EntityRegistry getInstance()
	{
		return instance;
	}

	/**
	 * Marks an attribute whose value may be shared.
	 * @param attribute the attribute
	 * @param prefix the prefix of the entity names
	 */
	public synchronized void addCandidate(Attribute attribute, String prefix)
	{
		// Synchronized because WeakHashMap is not thread-safe. A second call for the same
		// attribute replaces its prefix.
		candidates.put(attribute, prefix);
	}

	/**
	 * Marks an attribute whose collection value may be shared as a whole.
	 * @param attribute the attribute holding an attribute collection
	 * @param prefix the prefix of the entity names
	 */
	public synchronized void addCollectionAsCandidate(Attribute attribute, String prefix)
	{
		// Kept apart from candidates, so one attribute can be in both maps with different
		// prefixes.
		collections.put(attribute, prefix);
	}
}
