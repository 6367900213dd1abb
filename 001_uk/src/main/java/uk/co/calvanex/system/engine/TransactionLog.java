package uk.co.calvanex.system.engine;

import java.io.Serializable;
import java.util.Date;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.TransactionLogManagerFactory;
import uk.co.calvanex.system.iface.ITransactionLog;
import uk.co.calvanex.system.iface2.ITransactionLogManager;

/**
 * Bean front for the transaction log manager of the current instance. Every property lives in the
 * manager, so none can be read or set before init.
 */
public class TransactionLog extends BasicSupport implements ITransactionLog {

    private ITransactionLogManager transactionLogManager;

    public void init() {
        // Resolved from the instance bound to the calling thread. Until this runs, every accessor
        // below fails on a null manager.
        transactionLogManager = TransactionLogManagerFactory.findTransactionLogManager(PosThread.currentInstance());
        // Logging is enabled before super.init runs.
        transactionLogManager.setEnabled(true);
        super.init();
    }
 
    /* Get JPOSClass property */
    public String getJPOSClass() {
        return transactionLogManager.getJPOSClass();
    }
    /* Set JPOSClass property */
    public void setJPOSClass(String value) {
        transactionLogManager.setJPOSClass(value);
    }

    /* Get Filename property */
    public String getFilename() {
        return transactionLogManager.getFilename();
    }
    /* Set Filename property */
    public void setFilename(String value) {
        transactionLogManager.setFilename(value);
    }

    /* Get Filecount property */
    public int getFilecount() {
        return transactionLogManager.getFilecount();
    }
    /* Set Filecount property */
    public void setFilecount(int value) {
        transactionLogManager.setFilecount(value);
    }

    /* Get Filesize property */
    public int getFilesize() {
        return transactionLogManager.getFilesize();
    }
    /* Set Filesize property */
    public void setFilesize(int value) {
        transactionLogManager.setFilesize(value);
    }

    /* Get RestartHours property */
    public int getRestartHours() {
        return transactionLogManager.getRestartHours();
    }
    /* Set RestartHours property */
    public void setRestartHours(int value) {
        transactionLogManager.setRestartHours(value);
    }

    /* Get RestartMinSize property */
    public int getRestartMinSize() {
        return transactionLogManager.getRestartMinSize();
    }
    /* Set RestartMinSize property */
    public void setRestartMinSize(int value) {
        transactionLogManager.setRestartMinSize(value);
    }

    /* Peek at last transaction identifier */
    public Serializable lastTransactionIdentifier() {
        return transactionLogManager.lastTransactionIdentifier();
    }

    /* Does nothing */
    public void restartFile() throws PosException {
    }

    /* Send all current logfiles to the server */
    public void sendAllLogsToServer() throws PosException {
        transactionLogManager.sendAllLogsToServer();
    }             

    /* Send recent logfiles to the server */
    public void sendRecentLogsToServer(Date since) throws PosException {
        // The date is passed on unchanged; the manager decides which logs are recent.
        transactionLogManager.sendRecentLogsToServer(since);
    }        

    /* Recover corrupt transaction log files */
    public void restartCorruptFiles() throws VException {
        transactionLogManager.restartCorruptFiles();
    }

}
