package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Starts the default PostOffice on startup.
 *
 * @see IPostOffice
 */
public class StartPostOffice
        extends BasicSupport
        implements IInitializeEx, IPlugAndPlayInteraction {
    /**
     * Debug logging.
     */
    private static final ILogHandler log = IDebug.debug.getLogHandler(StartPostOffice.class.getName());

    /**
     * If true then post office will be started automatically. Defaults to true.
     */
    private boolean stateStarted = true;

    /**
     * Start the PostOffice (ie. start listening for incoming connections).
     *
     * @param ic IInstanceComponent to work with.
     */
    public void initialize(IInstanceComponent ic) {
        try {
            if (!stateStarted)
                PostOfficeFactory.getInstance().start();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            log.logError("", e);
            throw new RuntimeException("Could not start PostOffice");
        }
    }

    /**
     * Start the PostOffice (ie. start listening for incoming connections).
     *
     * @param data        IInput interface.
     * @param transaction ITransaction interface.
     * @return ITransaction outcome.
     */
    public int doInteraction(IInput data,
                             ITransaction transaction)
            throws PosException {
        try {
            if (stateStarted)
                PostOfficeFactory.getInstance().start();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            throw new PosException("Could not start PostOffice", e);
        }
        return 0;
    }

    /**
     * If true then post office will be started automatically.
     * Defaults to true.
     *
     * @param value <code>boolean</code>.
     */
    public void setStateStarted(boolean value) {
        stateStarted = value;
    }

    /**
     * If true then post office will be started automatically.
     * Defaults to true.
     *
     * @return <code>boolean</code>.
     */
    public boolean getStateStarted() {
        return stateStarted;
    }
}
