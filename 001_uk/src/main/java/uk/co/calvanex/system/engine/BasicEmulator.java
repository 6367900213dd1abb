package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.InputManagerFactory;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.factory2.PrintingManagerFactory;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.factory2.StateManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInputManager;
import uk.co.calvanex.system.iface2.ILanguageManager;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.IStateManager;
import uk.co.calvanex.system.iface2.ITransactionManager;

/**
<b>Description:</b><br />
The BasicEmulator class provides an implementation of the application
engine managers for device emulators. The class ensures that these
application engine managers are created only when first required.
 */
public abstract class BasicEmulator extends BasicManager {
    /**
     * Each manager is looked up through its factory on first use, with this emulator passed in,
     * and the result is kept for later calls. None is created before its accessor is first called.
     */
    private ICurrencyManager currencyManager;
    private IDataManager dataManager;
    private IDebugManager debugManager;
    private IDeviceManager deviceManager;
    private IInputManager inputManager;
    private ILanguageManager languageManager;
    private IPrintingManager printingManager;
    private IScreenManager screenManager;
    private IStateManager stateManager;
    private IServiceManager serviceManager;
    private ITransactionManager transactionManager;

    /**
    Finds and returns an instance of the default implementation of the
    Currency Manager interface.  Creates an instance of the default
    implementation of the Currency Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Currency
    Manager interface.
     */
    protected ICurrencyManager currencyManager() {
        // A null result from the factory is not kept, so the lookup is tried again on the next
        // call.
        if (currencyManager == null) {
            currencyManager = CurrencyManagerFactory.findCurrencyManager(this);
        }
        return currencyManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Data Manager interface.  Creates an instance of the default
    implementation of the Data Manager interface if one does not already
    exist and then returns this instance.

    @return an instance of the default implementation of the Data Manager
    interface.
     */
    protected IDataManager dataManager() {
        if (dataManager == null) {
            // Same lazy lookup as currencyManager(); a null result is looked up again next time.
            dataManager = DataManagerFactory.findDataManager(this);
        }
        return dataManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Debug Manager interface.  Creates an instance of the default
    implementation of the Debug Manager interface if one does not already
    exist and then returns this instance.

    @return an instance of the default implementation of the Debug
    Manager interface.
     */
    protected IDebugManager debugManager() {
        if (debugManager == null) {
            // Same lazy lookup; the debug manager exists only once this accessor has been called.
            debugManager = DebugManagerFactory.findDebugManager(this);
        }
        return debugManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Device Manager interface.  Creates an instance of the default
    implementation of the Device Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Device
    Manager interface.
     */
    protected IDeviceManager deviceManager() {
        if (deviceManager == null) {
            // Same lazy lookup; a null result is looked up again next time.
            deviceManager = DeviceManagerFactory.findDeviceManager(this);
        }
        return deviceManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Input Manager interface. Creates an instance of the default
    implementation of the Input Manager interface if one does not already
    exist and then returns this instance.

    @return an instance of the default implementation of the Input
    Manager interface.
     */
    protected IInputManager inputManager() {
        if (inputManager == null) {
            // Same lazy lookup; later calls return the same input manager.
            inputManager = InputManagerFactory.findInputManager(this);
        }
        return inputManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Language Manager interface. Creates an instance of the default
    implementation of the Language Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Language
    Manager interface.
     */
    protected ILanguageManager languageManager() {
        if (languageManager == null) {
            // Same lazy lookup; a null result is looked up again next time.
            languageManager = LanguageManagerFactory.findLanguageManager(this);
        }
        return languageManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Printing Manager interface. Creates an instance of the default
    implementation of the Printing Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Printing
    Manager interface.
     */
    protected IPrintingManager printingManager() {
        if (printingManager == null) {
            // Same lazy lookup; later calls return the same printing manager.
            printingManager = PrintingManagerFactory.findPrintingManager(this);
        }
        return printingManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Screen Manager interface. Creates an instance of the default
    implementation of the Screen Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Screen
    Manager interface.
     */
    protected IScreenManager screenManager() {
        if (screenManager == null) {
            // Same lazy lookup; a null result is looked up again next time.
            screenManager = ScreenManagerFactory.findScreenManager(this);
        }
        return screenManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    State Manager interface. Creates an instance of the default
    implementation of the State Manager interface if one does not already
    exist and then returns this instance.

    @return an instance of the default implementation of the State
    Manager interface.
     */
    protected IStateManager stateManager() {
        if (stateManager == null) {
            // Same lazy lookup; later calls return the same state manager.
            stateManager = StateManagerFactory.findStateManager(this);
        }
        return stateManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Service Manager interface. Creates an instance of the default
    implementation of the Service Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Service
    Manager interface.
     */
    protected IServiceManager serviceManager() {
        if (serviceManager == null) {
            // Same lazy lookup; a null result is looked up again next time.
            serviceManager = ServiceManagerFactory.findServiceManager(this);
        }
        return serviceManager;
    }

    /**
    Finds and returns an instance of the default implementation of the
    Transaction Manager interface. Creates an instance of the default
    implementation of the Transaction Manager interface if one does not
    already exist and then returns this instance.

    @return an instance of the default implementation of the Transaction
    Manager interface.
     */
    protected ITransactionManager transactionManager() {
        if (transactionManager == null) {
            // Same lazy lookup; later calls return the same transaction manager.
            transactionManager = TransactionManagerFactory.findTransactionManager(this);
        }
        return transactionManager;
    }
}
