/*
 * Adds attribute-value matching to a notification Selector by keeping a string map from attribute
 * (property) name to required value. checkAttributeValues reads each named property from a target
 * object through introspection and compares its string form with the stored value. equals,
 * hashCode, isMoreGeneral and toString all treat a null map and an empty map alike, so a selector
 * with no attributes behaves like a plain Selector. The map is created lazily by
 * setAttributeValue, copied into a new map by copy, and restored from the stream after the
 * superclass state by the version reader.
 */
package wt.notify;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.io.IOException;
import java.io.ObjectInput;
import java.lang.reflect.Method;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import wt.admin.Selector;
import wt.fc.WTStringMap;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.type.TypedUtility;
import wt.util.EnumeratorVector;
import wt.util.WTException;

@GenAsObjectMappable(
    superClass=Selector.class,
    versions=-6970524611130645821L,
    properties={
        @GeneratedProperty(
            name="attrValueMap",
            type=wt.fc.WTStringMap.class,
            accessors=@PropertyAccessors(getAccess=GetAccess.PROTECTED),
            constraints=@PropertyConstraints(upperLimit=4000)
        )
    }
)
public class AttributeValueSelector extends _AttributeValueSelector
{
    static final long serialVersionUID = 1;

    // Shares the notification log category; each debug call is guarded by isDebugEnabled so
    // messages are built only when debugging is on.
    private static final Logger NOTIFY_LOGGER = LogR.getLogger("wt.notify.Notification");


    // Returns a selector whose attribute map is still null until setAttributeValue is first
    // called.
    public static AttributeValueSelector newAttributeValueSelector()
        throws WTException
    {
        AttributeValueSelector selector = new AttributeValueSelector();
        selector.initialize();
        return selector;
    }

    // Copies only owner, type, event key and state from aSelector, so attributes are not carried
    // over even when aSelector is itself an AttributeValueSelector.
    public static AttributeValueSelector newAttributeValueSelector( Selector aSelector )
        throws WTException
    {
        AttributeValueSelector selector = new AttributeValueSelector();
        selector.initialize( aSelector );
        return selector;
    }

    protected void initialize( Selector aSelector )
        throws WTException
    {
        setOwnerRef( aSelector.getOwnerRef() );
        setTypeId( aSelector.getTypeId() );
        setEventKey( aSelector.getEventKey() );
        setStateName( aSelector.getStateName() );
    }

    // Superclass equality must hold first; then a null or empty map equals another null or empty
    // map, or any plain Selector that passed super.equals, while a non-empty map must equal the
    // other selector's map.
    public boolean equals( Object obj )
    {
        if ( ! super.equals( obj ) )
            return false;

        if ( obj instanceof AttributeValueSelector )
        {
            AttributeValueSelector selector = (AttributeValueSelector) obj;

            // Null and empty maps count as the same, so a selector with a null map equals one
            // whose map was emptied by removeAttribute.
            if ( attrValueMap == null || attrValueMap.size() == 0 )
                if ( selector.attrValueMap != null && selector.attrValueMap.size() != 0 )
                    return false;
                else
                    return true;
            else
                return attrValueMap.equals( selector.attrValueMap );
        }
        else if ( obj instanceof Selector  &&  ( attrValueMap == null || attrValueMap.size() == 0 ) )
            return true;
        else
            return false;
    }

    // A null or empty map adds nothing to the hash, which keeps hashCode consistent with equals
    // treating null and empty alike.
    public int hashCode()
    {
        return ( attrValueMap == null || attrValueMap.isEmpty() )
               ? super.hashCode()
               : super.hashCode() ^ attrValueMap.hashCode();
    }

    // Builds the new map from this map's string form, so the copy holds a separate map object and
    // later attribute changes on either selector do not reach the other.
    public Selector copy()
        throws WTException
    {
        AttributeValueSelector selector = newAttributeValueSelector();
        selector.setOwnerRef( getOwnerRef() );
        selector.setTypeId( getTypeId() );
        selector.setStateName( getStateName() );
        selector.setEventKey( getEventKey() );

        if ( attrValueMap != null )
            selector.attrValueMap = new WTStringMap( attrValueMap.toString() );

        return selector;
    }

    // Returns null both when no map exists and when the attribute is absent, so callers cannot
    // tell these cases apart.
    public String getAttributeValue(String attr)
    {
        if ( attrValueMap == null )
            return null;
        else
            return (String) attrValueMap.get( attr );
    }

    // Creates the map on first use; putting an existing attribute replaces its value.
    public void setAttributeValue(String attr, String value)
    {
        if ( attrValueMap == null )
            attrValueMap = new WTStringMap();

        attrValueMap.put( attr, value );
    }

    public void removeAttribute(String attr)
    {
        if ( attrValueMap == null )
            return;
        else
            attrValueMap.remove( attr );
    }

    // Gives an empty enumeration instead of null when no map exists, so callers can loop without a
    // null check.
    public Enumeration getAttributeNames()
    {
        if ( attrValueMap == null )
            return new EnumeratorVector();
        else
            return attrValueMap.keys();
    }

    public boolean hasAttributes()
    {
        return ( attrValueMap == null || attrValueMap.isEmpty() )
               ? false
               : true;
    }

    // Produces, for example, "<owner, type, state, CHANGE>" for event key "x/y/CHANGE", with ",
    // [map]" added before ">" only when attributes exist.
    public String toString()
    {
        return ( "<" + getOwnerRef() + ", " + getTypeId() + ", " + getStateName() + ", " + eventToString( getEventKey() ) +
                 ( ( attrValueMap == null || attrValueMap.isEmpty() ) ? ">" : ", [" + attrValueMap + "]>" ) );
    }

    // Every stored attribute must match: the property's read method is called on the target and
    // its toString must equal the stored string; the first null value or mismatch returns false.
    // For example, a map {state=RELEASED} and a target whose state reads as "INWORK" gives false.
    // With no attributes it returns true.
    public boolean checkAttributeValues( Object target )
        throws WTException
    {
        if ( NOTIFY_LOGGER.isDebugEnabled() )
            NOTIFY_LOGGER.debug( "=> AttributeValueSelector.checkAttributeValues - IN: " + target.getClass().getName() );

        ClassInfo classInfo = WTIntrospector.getClassInfo( target.getClass() );

        String attr;
        String maskValue;

        if ( attrValueMap != null && ! attrValueMap.isEmpty() )
        {
            for ( Enumeration e = getAttributeNames() ; e.hasMoreElements() ; )
            {
                attr      = (String) e.nextElement();
                maskValue = getAttributeValue( attr );

                // The attribute name is looked up as a property of the target's class in the
                // introspection data.
                Method method = classInfo.getPropertyDescriptor( attr ).getReadMethod();
                Object value = null;

                try
                {
                    // property read methods take no arguments
                    value = method.invoke( target, new Object[0] );
                }
                catch (Exception e1)
                {
                    // Any reflection failure, including one thrown inside the read method, reaches
                    // the caller as a WTException.
                    throw new WTException( e1 );
                }

                if ( value == null || ! maskValue.equals( value.toString() ) )
                {
                    if ( NOTIFY_LOGGER.isDebugEnabled() )
                        NOTIFY_LOGGER.debug( "   checkAttributeValues - OUT: false: " + attr );

                    return false;
                }
            }

            if ( NOTIFY_LOGGER.isDebugEnabled() )
                NOTIFY_LOGGER.debug( "   checkAttributeValues - OUT: true" );
            
            return true;
        }
        else
        {
            if ( NOTIFY_LOGGER.isDebugEnabled() )
                NOTIFY_LOGGER.debug( "   checkAttributeValues - OUT - no attributes: true" );

            return true;
        }
    }

    // Reads the superclass state unless the caller has already read it, then reads the attribute
    // map as the next object, so the map always follows the superclass data in the stream.
    @SuppressWarnings({ "unchecked" })
    boolean readVersion_6970524611130645821L(ObjectInput input, long theVersion, boolean superAlreadyRead) throws IOException, java.lang.ClassNotFoundException
    {
        if (!superAlreadyRead)
        {
            super_readExternal_AttributeValueSelector(input);
        }

        attrValueMap = (wt.fc.WTStringMap)input.readObject();

        return true;
    }

    /*
     * Return true if this Selector is at least as general as the passed Selector.
     */
    public boolean isMoreGeneral( Selector aSelector )
    {
        if ( NOTIFY_LOGGER.isDebugEnabled() )
            NOTIFY_LOGGER.debug( "=> AttributeValueSelector.isMoreGeneral - IN" );

        // The superclass generality test must pass before the attributes are compared.
        if ( ! super.isMoreGeneral( aSelector ) )
            return false;

        // A selector with attributes is more general only than an AttributeValueSelector that has
        // every one of its attributes with equal values; for example {a=1} is more general than
        // {a=1, b=2}, but not the other way round.
        if ( attrValueMap != null && ! attrValueMap.isEmpty() )
        {
            if ( ! ( aSelector instanceof AttributeValueSelector ) )
                return false;

            AttributeValueSelector avs = (AttributeValueSelector) aSelector;

            if ( avs.attrValueMap == null ||  avs.attrValueMap.isEmpty() )
                return false;

            Enumeration e = attrValueMap.keys();

            String attr;

            while ( e.hasMoreElements() )
            {
                attr = (String) e.nextElement();

                if ( ! avs.attrValueMap.containsKey( attr ) )
                    return false;

                if ( ! avs.attrValueMap.get( attr ).equals( attrValueMap.get( attr ) ) )
                    return false;
            }

            return true;
        }
        else
        {
            return true;
        }
    }

    // Passes null through and otherwise converts the type id with
    // TypedUtility.getExternalTypeIdentifier.
    private String typeToString( String typeIdStr )
    {
        if ( typeIdStr == null )
            return null;

        return TypedUtility.getExternalTypeIdentifier( typeIdStr );
    }

    // Keeps the text after the last "/", so "a/b/CHANGE" gives "CHANGE"; a key with no slash comes
    // back unchanged and null stays null.
    private String eventToString( String eventName )
    {
        if ( eventName == null )
            return null;

        int index = eventName.lastIndexOf( "/" );

        if ( index == -1 )
            return eventName;
        else
            return eventName.substring( index + 1 );
    }
}
