package uk.co.calvanex.system.iface;

import java.applet.AppletContext;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.util.ScaledNumber;

/**
 * The DisplayInterface class defines a Public Service Interface
 * to methods that support a Mutable Display classes ability
 * to display dynamically changing text information from data
 * attributes.<br>
 *
 * Objects with this interface can insert textual data items from atributes of
 * objects that are part of the parent instances posEngine data space and typically
 * reference thiese by name and possably also an object name.
 */
public interface IDisplayInterface
{
    /**
     * The one-argument form takes a key alone. The two-argument form reads the named value from
     * the given data object.
     */
    public Object getDataValue( String key );

    public Object getDataValue( String name, IData data );

    public void setDataValue( String name, Object value );

    /**
     * Listeners are registered per key, so removal must pass the same key and listener.
     */
    public void addDataValueListener( String key, PropertyChangeListener listener );

    public void removeDataValueListener( String key, PropertyChangeListener listener );

    public ILangInfo getLangInfo( String language );

    public void addLangInfoListener( ILangInfoListener listener );

    public void removeLangInfoListener( ILangInfoListener listener );

    public void addPrintListener( IPrintListener listener );

    public void removePrintListener( IPrintListener listener );

    //-- Printing methods used to get data forms and outout buffers
    //   directed at the printer.

    public void printForm( String format );

    public void printData( String format, IData data, boolean preTranslate );

    /**
     * deviceMask limits output to the selected devices; printData takes no mask.
     */
    public void printSelectedDevices( String format, IData data, boolean preTranslate, String deviceMask );

    public void printBuffer( int bufferNumber );

    //-- Methods to get and manipulate currency Objects through the DisplayInterface

    public ICurrency newCurrencyByType( ICurrencyInfo currencyInfo, ScaledNumber amount );

    public ICurrency newCurrencyByType( ICurrencyInfo currencyInfo, double amount );

    public ICurrency newCurrency( String currencyCode, ScaledNumber amount );

    public ICurrency newCurrency( String currencyCode, double amount );

    public ICurrencyInfo getCurrencyInfo( String isoCode );

    //-- Methods to recieve interfaces to external data objects

    public void addDataObject( String namspaceIdentifier, IData dataObject );

    public void removeDataObject( String namspaceIdentifier, IData dataObject );

    //-- Methods for adding and extracting Supports to and from Interface

    public void addSupportObject( ISupport supportObject );

    public void removeSupportObject( ISupport supportObject );

    /**
     * Declares PosException, so callers must handle failure to obtain the support.
     */
    public ISupport getSupport( String systemName, AppletContext appletContext )
    throws PosException;

    //-- Methods for generating and acting upon PosExecutive Java key events

    public void addPosInput( IPosInputEx posInput );

    public void removePosInput( IPosInputEx posInput );

    public IPosInputEx fetchPosInput();

    public void preprocessKeyEvent( KeyEvent event );

    /**
     * keyEventName and keyEvent map between key events and names in both directions.
     */
    public String keyEventName( KeyEvent event );

    public KeyEvent keyEvent( String keyName );

    public boolean isInputLocked();

    public void setInputLocked( boolean inputLocked );

    //-- Methods to interact with database or spooling transactions to the posEngine

    public void commit()
    throws PosException;

    /**
     * Unlike commit, rollback declares no exception, so undoing needs no handler.
     */
    public void rollback();

    public void addTransaction( ITransaction tran )
    throws PosException;

    public void endOfTransaction()
    throws PosException;
}
