/*
 * Rewrites a query condition into the dialect of the target database. It parses the condition with
 * a token factory chosen by database name and prints the result through Executer. A configuration
 * flag lets the condition pass through untouched; otherwise each call loads the factory, parses,
 * and logs the before and after text at verbose level.
 */
package uk.co.calvanex.system.query;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDebugManager;

public class Translation {

	private static final IDebugManager debug = DebugManagerFactory.findDebugManager( SharedInstance.sharedInstance );
	private static final IConfigManager.BooleanConfig untranslated = ConfigManagerFactory.findConfigManager( SharedInstance.sharedInstance ).
		getDynamicBoolean( "beanstore.client.queryUntranslated" );

	public static String translateCondition( final String condition, final INameTranslationEx translation ) throws TranslationException {
		// When the flag is set, the condition comes back exactly as given, with no parsing and no
		// logging.
		if ( untranslated.value ) {
			return condition;
		} else {
			final String translated = new Executer( Translation.parser( condition, translation ).searchCondition() ).toString();
			Translation.debug.debug( IDebugManager.DEBUG_VERBOSE, "Translation", "Translated query condition " + condition + " to " + translated );
			return translated;
		}
	}
	
	public static String translateConditionEx( final String condition, final INameTranslationEx translation ) throws TranslationException {
		if ( untranslated.value ) {
			return condition;
		} else {
			// Differs from translateCondition only in starting the parse at searchConditionEx
			// instead of searchCondition.
			final String translated = new Executer( Translation.parser( condition, translation ).searchConditionEx() ).toString();
			Translation.debug.debug( IDebugManager.DEBUG_VERBOSE, "Translation", "Translated query condition " + condition + " to " + translated );
			return translated;
		}
	}
	
	private static Parser parser( final String condition, final INameTranslationEx translation ) throws TranslationException {
		final ITokenFactory tokenFactory;
    	try {
    		// The class name comes from the database name, e.g. "oracle" gives
    		// uk.co.calvanex.system.query.oracle.TokenFactory. Any failure to load or instantiate
    		// it becomes a TranslationException.
    		tokenFactory = ( ITokenFactory ) Class.forName( 
    			"uk.co.calvanex.system.query." + translation.database() + ".TokenFactory" ).newInstance();
    	} catch ( final Exception e ) {
    		throw new TranslationException( "Cannot load database-specific translation for database " + translation.database() );
    	}
    	return new Parser( condition, tokenFactory, translation );
	}
	
}
