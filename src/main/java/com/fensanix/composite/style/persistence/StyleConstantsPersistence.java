package com.fensanix.composite.style.persistence;

/**
 * This class encapsulates all constant values which 
 * are used to persist and read StyleDescriptorType in
 * XML format
 */
public class StyleConstantsPersistence {
    /**
     * private constructor.
     */
    private StyleConstantsPersistence(){
        // Only the private constructor exists, so the class holds constants and is never
        // instantiated.
        super();
    }
    
	/**
	 * The dtd which is used for the persisted style objects. For parsing this dtd is used.
	 */
	public static final String DTD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
	"<!DOCTYPE list [\n" + 
	"<!ELEMENT attribute (constraint?)>\n" + 
	"<!ATTLIST attribute\n" + 
	"name (ShadowVisible | GeometryDescriptorItem | VerticalAlignment | HorizontalAlignment | Name | StyleItem | Type | transparency | transparent |\n" + 
	"color | foreground | background | size | family | gradienttype |\n" + 
	"italic | underline | strikethrough | \n" + 
	"patterntype | weight | style | type | StyleDescriptorName |\n" +
    "texturekey ) #REQUIRED\n" + 
	"value CDATA #REQUIRED\n" + 
	"type (Boolean | Color | String | Integer) #IMPLIED\n" + 
	">\n" + 
	"<!ELEMENT constraint (#PCDATA)>\n" + 
	"<!ELEMENT list (list | attribute | set)*>\n" + 
	"<!ATTLIST list\n" + 
	"name (DescriptorItems | DescriptorItem | StyleDescriptor | StyleItem | StyleItems) #IMPLIED\n" + 
	">\n" + 
	"<!ELEMENT set (list | attribute | set)*>\n" + 
	"<!ATTLIST set\n" + 
	"name (Attributes | Border | Fill | Font | Stroke |\n" + 
	"MarkerBegin | MarkerEnd | fill | border\n) #REQUIRED\n" + 
	">\n" + 
	"]>\n";
	
	/** The NAME-Attribute name. */
	public static final String NAME= "Name";
	/** The TYPE-Attribute name. */
	public static final String TYPE= "Type";
	/** The ATTRIBUTES-Attribute name. */
	public static final String ATTRIBUTES= "Attributes";
	/** The StyleDescriptor-List name. */
    public static final String STYLEDESCRIPTOR = "StyleDescriptor";
	/** The DescriptorItems-List name. */
    public static final String DESCRIPTORITEMS = "DescriptorItems";
    /** The DescriptorItem-List name. */
	public static final String DESCRIPTORITEM = "DescriptorItem";
    /** The StyleItem-List name. */
    public static final String STYLEITEM = "StyleItem";
    /** The GeometryDescriptorItem-Attribute name. */
    public static final String GEOMETRYDESCRIPTORITEM = "GeometryDescriptorItem";
	/** The Fill-List name. */
	public static final String FILL= "Fill";
    /** The FillTextBackground-List name. */
    public static final String FILL_TEXTBACKGROUND= "FillTextBackground";
	/** The Border-Attribute name. */
	public static final String BORDER= "Border";
	/** The MarkerBegin-Attribute name. */
	public static final String MARKERBEGIN= "MarkerBegin";
	/** The MarkerEnd-Attribute name. */
	public static final String MARKEREND= "MarkerEnd";
	/** The Font-List name. */
	public static final String FONT= "Font";
	/** The Stroke-List name. */
	public static final String STROKE= "Stroke";
    /** The vertical text alignment attribute name. */
    public static final String ALIGN_VERTICAL = "VerticalAlignment";
    /** The horizontal text alignment attribute name. */
    public static final String ALIGN_HORIZONTAL = "HorizontalAlignment";
	/** The StyleDescriptorName-Attribute name. */
	public static final String STYLEDESCRIPTORNAME= "StyleDescriptorName";

	/** The line constant name. */
	public static final String TYPELINE= "Line";
	/** The rectangle constant name. */
	public static final String TYPERECT= "Rectangle";
	/** The ellipse constant name. */
	public static final String TYPEELLIPSE= "Ellipse";
	/** The polygon constant name. */
	public static final String TYPEPOLYGON= "Polygon";
	/** The Label constant name. */
	public static final String TYPELABEL= "Label";
	/** The General constant name. */
	public static final String TYPEGENERAL= "General";
	/** The Element constant name. */
	public static final String TYPEELEMENT= "Element";
	/** The Table constant name. */
	public static final String TYPETABLE= "Table";
	/** The CView constant name. */
	public static final String TYPECOMPOSITEVIEW= "CompositeView";
	/** The CElement constant name. */
	public static final String TYPECOMPOSITE= "Composite";
	/** The CLine constant name. */
	public static final String TYPECOMPOSITELINE= "Compositeline";
	/** The CGroup constant name. */
	public static final String TYPECOMPOSITEGROUP= "Compositegroup";
	/** The CTable constant name. */
	public static final String TYPECOMPOSITETABLE= "Compositetable";
	/** The text label constant name. */
	public static final String TYPECOMPOSITELABEL= "Compositelabel";
	/** The swim lane constant name. */
	public static final String TYPECOMPOSITESWIMLANE= "Compositeswimlane";
    
    // arrays needed to calculate the type of a composite style descriptor from 
    // its persisted string and vice versa.
    static final String[] compositeTypeConstants = {
        TYPECOMPOSITEVIEW,
        TYPEGENERAL,
        TYPECOMPOSITE,
        TYPECOMPOSITELINE,
        TYPECOMPOSITEGROUP,
        TYPECOMPOSITETABLE,
        TYPECOMPOSITESWIMLANE,
        TYPECOMPOSITELABEL
    };
    /**
     * Parallel to compositeTypeConstants: the format at index i belongs to the name at index i, so
     * "CompositeView" maps to 7 and "General" to 0. Both arrays must keep the same length and
     * order when an entry is added.
     */
    static final int[] compositeTypeFormats = {
        7,
        0,
        1,
        2,
        3,
        4,
        5,
        6
    };
    
    // arrays needed to calculate the type of an item style descriptor from 
    // its persisted string and vice versa.
    static final String[] itemTypeConstants = {
        TYPEGENERAL,
        TYPEELLIPSE,
        TYPELABEL,
        TYPELINE,
        TYPEPOLYGON,
        TYPERECT,
        TYPEELEMENT,
        TYPETABLE
    };
    /**
     * Parallel to itemTypeConstants by index, e.g. "Ellipse" maps to 3 and "Line" to 1. The
     * numbering differs from the composite table, so the two must not be mixed up.
     */
    static final int[] itemTypeFormats = { 
        0,
        3,
        5,
        1,
        4,
        2,
        6,
        7
    };
}
