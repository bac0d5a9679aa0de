/*
 * Abstract factory for composites, views, navigators, lines, groups, swim lanes, tables and
 * labels, with newInstance choosing the concrete subclass at run time. newInstance asks the shared
 * finder for a class name and reuses the last factory if it has the same class name. Otherwise it
 * loads the class reflectively, creates it through its no-argument constructor and caches it. A
 * failure to find, access or instantiate the class surfaces as FactoryConfigurationError.
 */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polyline2D;

import java.util.List;

public abstract class CompositeFactory {

	private static Factory factoryFinder = new Factory();
	/**
	 * Last factory built by newInstance, shared by all callers; it is replaced whenever the
	 * configured class name differs from its own.
	 */
	private static CompositeFactory cachedFactory = null;

	protected CompositeFactory() {

	}
	
	public abstract CompositeView newCompositeView();
	public abstract CompositeView newCompositeView(List composites);
	public abstract CompositeView newCompositeView(CompositeView views);

	public abstract CompositeNavigator newNavigator();

	public abstract CompositeLine newCompositeLine();
	public abstract CompositeLine newCompositeLine( Line2D line);
	public abstract CompositeLine newCompositeLine( Polyline2D line);
		
	public abstract Composite newComposite(CoordinateSystem cs);
	public abstract Composite newComposite(GeometryDescriptor gemoetries) throws GeometryNotSupportedException;
	public abstract Composite newComposite(Composite composite);

	public abstract CompositeGroup newCompositeGroup(CoordinateSystem cs);
	public abstract CompositeGroup newCompositeGroup(CoordinateSystem interfaceCS, CoordinateSystem childCS);
	public abstract CompositeGroup newCompositeGroup(GeometryDescriptor gemoetries) throws GeometryNotSupportedException;
	public abstract CompositeGroup newCompositeGroup(CompositeGroup group);

	public abstract CompositeSwimLane newCompositeSwimLane(CoordinateSystem cs);
	public abstract CompositeSwimLane newCompositeSwimLane(GeometryDescriptor geometries) throws GeometryNotSupportedException;
	
	public abstract CompositeSwimLanePool newCompositeSwimLanePool(CoordinateSystem cs);

	public abstract CompositeTable newCompositeTable(CoordinateSystem tableCS, int rowCount, int columnCount);
	public abstract CompositeTable newCompositeTable(CoordinateSystem tableCS, Object[] headers, Object[] footers);
	public abstract CompositeTable newCompositeTable(CoordinateSystem tableCS);
	public abstract CompositeTable newCompositeTable(CoordinateSystem tableCS, CompositeTableModel model) throws CompositeTableException;

	public abstract CompositeLabel newCompositeLabel(CoordinateSystem cs);
	
	public static CompositeFactory newInstance() {
		// The lookup key is this class's name, and the second argument names the default
		// implementation; the code treats a null result as meaning that no implementation was
		// found.
		String factoryName = factoryFinder.findFactory(
			"com.fensanix.composite.CompositeFactory",
			"com.fensanix.composite.defaultimpl.DefaultCompositeFactory");
		if (factoryName == null) {
			throw new FactoryConfigurationError("no default implementation found");
		}

		// caching
		if (cachedFactory != null &&
			cachedFactory.getClass().getName().equals(factoryName)) {
			return cachedFactory;
		}

		CompositeFactory factory = null;
		try {
			// The named class needs an accessible no-argument constructor and must extend
			// CompositeFactory, or the cast throws ClassCastException, which is not wrapped.
			Class factoryClass = Class.forName(factoryName);
			factory = (CompositeFactory) factoryClass.newInstance();

		} catch (ClassNotFoundException cnfe) {
			throw new FactoryConfigurationError(cnfe);
		} catch (IllegalAccessException iae) {
			throw new FactoryConfigurationError(iae);
		} catch (InstantiationException ie) {
			throw new FactoryConfigurationError(ie);
		}

		cachedFactory = factory;
		return factory;
	}
}
