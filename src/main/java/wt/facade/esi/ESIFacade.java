/*
 * Lets callers reach the enterprise-systems integration and its options/variants add-on by class
 * and method name at run time, through ReflectionHelper.dynamicInvoke or plain reflection, so this
 * class compiles without those classes present. The two installation flags are read once into
 * static finals when the class loads. Callers can test isInstalled or isESIOVIntegrationInstalled
 * before calling. getExpression makes that test itself and returns an empty map when the add-on is
 * absent.
 */
package wt.facade.esi;

import wt.fc.Persistable;
import wt.introspection.ReflectionHelper;
import wt.util.WTException;

public abstract class ESIFacade {

    /**
     * Evaluated once at class initialization, so isInstalled returns the same answer for the life
     * of the class.
     */
    private static final boolean ESI_INSTALLED = wt.util.InstalledProperties.isInstalled( "Windchill.EnterpriseSystemsIntegration");

    private static final String ESI_HELPER_CLASS_NAME = "com.ptc.windchill.esi.svc.ESIHelper";
    private static final String ESI_TRANSACTIONUTILITY_CLASS_NAME = "com.ptc.windchill.esi.txn.ESITransactionUtility";
    private static final String ASSIGN_ESI_TARGETS_METHOD_NAME = "assignTargets";
    private static final String REMOVE_ESI_TARGETS_METHOD_NAME = "removeTargetAssignments";
    private static final String HAS_ALREADY_RELEASED_METHOD_NAME = "hasAlreadyReleased";

    public static boolean isInstalled() {
        return ESI_INSTALLED;
    }

    public static void assignTargets( Persistable obj, java.util.Collection targets )
            throws WTException {
        // The Class array must match the target method's declared parameter types, because the
        // method is found by name and signature together.
        ReflectionHelper.dynamicInvoke( ESI_HELPER_CLASS_NAME, ASSIGN_ESI_TARGETS_METHOD_NAME, new Class[] { Persistable.class, java.util.Collection.class },
                new Object[] { obj, targets } );
    }

    public static void removeTargetAssignments( Persistable obj, java.util.Collection targets )
            throws WTException {
        ReflectionHelper.dynamicInvoke( ESI_HELPER_CLASS_NAME, REMOVE_ESI_TARGETS_METHOD_NAME, new Class[] { Persistable.class, java.util.Collection.class },
                new Object[] { obj, targets } );
    }

    public static boolean hasAlreadyReleased( Persistable obj )
            throws WTException {
        // The reflective result is cast to Boolean and unboxed, so a null return would throw
        // NullPointerException here.
        return ( ( Boolean ) ReflectionHelper.dynamicInvoke( ESI_TRANSACTIONUTILITY_CLASS_NAME, HAS_ALREADY_RELEASED_METHOD_NAME,
                new Class[] { Persistable.class }, new Object[] { obj } ) ).booleanValue();
    }

    public static Object getFieldValueForESITargetStatusType( String fieldName )
            throws WTException {
        try {
            // get(null) works because the field is read as a static field. A missing class or
            // field, or any reflection failure, is rethrown wrapped in WTException.
            return ( Class.forName( "com.ptc.windchill.esi.tgt.ESITargetStatusType" ).getField( fieldName ).get( null ) );
        } catch ( NoSuchFieldException nsfe ) {
            throw new WTException( nsfe );
        } catch ( Exception e ) {
            throw new WTException( e );
        }
    }

    public static Object getActiveFieldValueForESITargetStatusType()
            throws WTException {
        // For example, this resolves to getFieldValueForESITargetStatusType("ACTIVE"), which
        // returns the public static ACTIVE field of the status type class.
        return getFieldValueForESITargetStatusType( "ACTIVE" );
    }
    
    
    private static final boolean ESIOV_INTEGRATION_INSTALLED = wt.util.InstalledProperties.isInstalled( "Windchill.ESIOVIntegration");
    private static final String OPTIONSVARIANTS_HELPER_CLASS_STRING = "com.ptc.windchill.esi.ov.OptionsVariantsHelper";
    private static final String GET_EXPRESSION_METHOD_NAME = "getExpression";

    
    public static boolean isESIOVIntegrationInstalled() {
        
        return ESIOV_INTEGRATION_INSTALLED;
    
    }
    
    public static java.util.Map< wt.fc.WTReference, String > getExpression( wt.fc.collections.WTCollection targetCol, wt.inf.container.WTContainerRef container ) throws WTException {
        
        java.util.Map< wt.fc.WTReference, String > expressionsTargetMap = new java.util.HashMap<wt.fc.WTReference,String>();

        // The early return yields an empty map, never null, so callers can iterate the result
        // without a null check.
        if( !isESIOVIntegrationInstalled() )
            return expressionsTargetMap;
            
        Object expressionsTargetObject = ReflectionHelper.dynamicInvoke( OPTIONSVARIANTS_HELPER_CLASS_STRING, GET_EXPRESSION_METHOD_NAME
                , new Class[] { wt.fc.collections.WTCollection.class, wt.inf.container.WTContainerRef.class }, new Object[] { targetCol, container } );
        // A null or non-Map result leaves the empty map in place. The cast is unchecked, so key
        // and value types are not verified.
        if (expressionsTargetObject != null && expressionsTargetObject instanceof java.util.Map)
            expressionsTargetMap = ( java.util.Map< wt.fc.WTReference, String > ) expressionsTargetObject;        
        
        return expressionsTargetMap;
    
    }

    
}
