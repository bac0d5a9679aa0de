package com.fensanix.composite.style;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.Iterator;

/**
 * <code>DefaultStyleItem</code> is a default implementation of the
 * StyleItem interface.
 *
 * 
 */
public class DefaultStyleItem implements StyleItem {
    
    // ------------------------------------------------- instance attributes --
    // style item type
    private int                       type;
    
    // style item name
    private String                    name;
    
    // style item attributes
    private AttributeSet              attributes;
    
    // --------------------------------------------------------- methods --
    
    /**
     * Constructs an instance of <code>DefaultStyleItem</code>.
     *
     * @param type  the style item type
     * @param name  the style item's name/id
     * @param attrs the attributes of the item
     */
    public DefaultStyleItem(int type, String name, AttributeSet attrs) {
        
        // Only types GENERAL_ITEM through ITEM_TYPE_MAX (0 to 7) are accepted. The name and
        // attributes are not checked.
        if (type >= GENERAL_ITEM && type <= ITEM_TYPE_MAX) {
            
            this.type = type;
            this.name = name;
            this.attributes = attrs;
        } else {
            throw new InvalidArgumentException("Type is undefined: "
                    + type);
        }
    }
    
    public int getType() {
        
        return this.type;
    }
    
    public String getName() {
        
        return this.name;
    }
    
    /**
     * Returns the attributes of the item.
     *
     * @return the attributes of the item
     */
    public AttributeSet getAttributes() {
        
        return this.attributes;
    }
    
    /**
     * Produces "name=N,type=T" followed by the attributes separated by single spaces. For example,
     * a name "a" with type 2 gives "name=a,type=2,..." The comma before the attributes is added
     * only when attributes is not null.
     */
    public String getCanonicalDescription() {
        
        StringBuffer sb = new StringBuffer();
        sb.append("name=");
        sb.append(this.getName());
        sb.append(",");
        sb.append("type=");
        sb.append(this.getType());
        if (this.getAttributes() != null) {
            sb.append(",");
            AttributeSet attributeSet = this.getAttributes();
            Iterator iter = attributeSet.iterator();
            while (iter.hasNext()) {
                Attribute attr = (Attribute) iter.next();
                sb.append(attr.toString());
                if (iter.hasNext()) {
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }
    
    public String toString() {
        return this.getName();
    }
    
    /**
     * Equality compares only names, against any StyleItem. A null name throws
     * NullPointerException. hashCode is derived from the name to match.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof StyleItem) {
            StyleItem si = (StyleItem) obj;
            result = si.getName().equals(this.getName());
        }
        return result;
    }

    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }

}
