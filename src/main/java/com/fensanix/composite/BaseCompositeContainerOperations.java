/*
 * Walks a tree of nested BaseCompositeContainer objects and hands each container to a visitor,
 * either before its children (pre-order) or after them (post-order), as the visitor's getOrder
 * result selects.
 */
package com.fensanix.composite;

import com.fensanix.generic.util.DynamicException;

class BaseCompositeContainerOperations
{
	static interface BCCVisitor
	{
		public static final int PRE_ORDER = 0;
		public static final int POST_ORDER = 1;
		
		public int getOrder();
		public void visit(BaseCompositeContainer target);
	}
	
	/**
	 * Children that are not themselves containers are skipped, so only containers reach the
	 * visitor; with A holding container B, pre-order visits A then B and post-order visits B then
	 * A.
	 */
	static final void visit(BaseCompositeContainer container, BCCVisitor visitor)
	{
		//visit
		switch (visitor.getOrder())
		{
			case BCCVisitor.PRE_ORDER:
			{
				visitor.visit(container);
				break;
			}
			case BCCVisitor.POST_ORDER:
			{
				break;
			}
			default:
			{
				throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown visitor order");
			}
		}
		//recurse
		for (final BaseCompositeIterator iterator = container.getCompositeIterator(); iterator.hasNext();)
		{
			final BaseComposite composite = iterator.next();
			if (!(composite instanceof BaseCompositeContainer))
			{
				continue;
			}
			visit((BaseCompositeContainer)composite, visitor);
		}
		//visit
		switch (visitor.getOrder())
		{
			case BCCVisitor.PRE_ORDER:
			{
				break;
			}
			case BCCVisitor.POST_ORDER:
			{
				visitor.visit(container);
				break;
			}
			default:
			{
				throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown visitor order");
			}
		}
	}
}
