/*
 * Queues letters for delivery to next-hop addresses in a transactional file system, and runs the
 * threads that send and receive them. A caller's send goes through RouterConnection into route,
 * which records a Unit in a per-address set and adds that address to the shared "router" set, and
 * into applyLocal, which hands the letter to listeners when this node is a target. Sender threads
 * each claim one address at a time, open the transport, send its units one by one and commit after
 * each, and park the address in the failed list on I/O errors. Receiving threads accept incoming
 * transports, store new letters in the letter index, forward them while the TTL lasts, apply them
 * locally and report a status back. The inProgress, failed, paused, routerListeners and
 * progressMonitors state is shared between threads and guarded by the Router's own monitor.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IRoutingTable;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.InvalidLetterException;
import com.cytelin.v21.dataDistribution.delivery.impl.data.LockedException;
import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.tools.TransStopWatch;

public class Router {
    private static final ILogHandler log = IDebug.debug.getLogHandler(Router.class.getName());

    /**
     * Writable letter that keeps no content: its input stream is null, its size is -1 and its
     * output stream drops every byte. processLetter uses it to read through the body of a letter
     * already held, when the peer's version is not VERSION6.
     */
    protected static class NullLetter implements IWritableLetter {
        private String id;

        public NullLetter(String xid) {
            id = xid;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return null;
        }

        @Override
        public long getSize() {
            return -1;
        }

        @Override
        public void flip() throws IOException {
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new NullOutputStream();
        }
    }

    /**
     * Output stream whose write ignores each byte, so a receive into NullLetter consumes the data
     * without storing it.
     */
    private static class NullOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
        }
    }

    /**
     * Routing-table name for point-to-point delivery: the target is itself a host address resolved
     * with InetAddress.getByName, and no routing-table service is looked up.
     */
    public static final String PTP = "RoutePtp";

    /**
     * Binds the caller's file system: send queues and applies the letter in it but never commits,
     * so commit or rollback is the caller's job.
     */
    public class RouterConnection {
        private TFileSystem fileSystem;

        private RouterConnection(TFileSystem fileSystem) throws IOException {
            this.fileSystem = fileSystem;
        }

        /**
         * 
         * @param routingTable
         *            The string name of the routing table.
         */
        public void send(String delivery, ILetter letter, boolean control,
                String routingTable, String target) throws IOException {
            // The perf stopwatch is pushed only when perf logging is on, and popped in the finally
            // block under the same check.
            if (log.isLogPerfEnabled())
                TransStopWatch.push("LetterQueue");
            try {
                // route runs before applyLocal. The TTL starts from the startingTtl setting
                // (default 5), and route stores ttl-1 in each unit, so the first hop receives 4. A
                // NoRoutingTableException from either call becomes an IOException.
                route(fileSystem, delivery, letter, control, (byte) startingTtl.value, routingTable, target);
                applyLocal(fileSystem, letter, control, routingTable, target);
            } catch (NoRoutingTableException nrte) {
                throw new IOException("No routing table: " + nrte.getMessage());
            } finally {
                if (log.isLogPerfEnabled())
                    TransStopWatch.pop(1);
            }
        }
    }

    /**
     * One queued transmission of one letter to one next-hop address, persisted in that address's
     * SetFile. sentTime is set when the unit is queued and drives the send timeout. A null
     * routingTable is treated as PTP by RouterThread.send.
     */
    private static class Unit implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private String letterId;
        private String delivery;

        private boolean control;

        private long sentTime;

        private String routingTable = Router.PTP;
        private String target;
        private byte ttl;

        /**
         * Letter IDs must match. If either routingTable is null, the units are equal when the
         * other is null or PTP, and the target is ignored. Otherwise the table names must match
         * and the targets must both be null or equal. Delivery, control, ttl and sentTime are not
         * compared, so route will not queue the same letter twice for the same table and target,
         * even for a different delivery.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof Unit) {
                Unit other = (Unit) o;
                if (!other.letterId.equals(letterId))
                    return false;
                if (routingTable == null)
                    return other.routingTable == null
                            || other.routingTable.equals(Router.PTP);
                else if (other.routingTable == null)
                    return routingTable == null || routingTable.equals(Router.PTP);
                else
                    return other.routingTable.equals(routingTable)
                            && (other.target == null && target == null || (other.target != null && other.target
                                    .equals(target)));
            } else
                return false;
        }

        /**
         * Hashes the letter ID only, which agrees with equals because equal units always share a
         * letterId.
         */
        @Override
        public int hashCode() {
            return letterId.hashCode();
        }

        public String toString() {
            return "Router.Unit[letterId=" + letterId + ";delivery=" + delivery
                    + ";routingTable=" + routingTable + ";target=" + target + "]";
        }
    }

    /**
     * One sending worker with its own TFileSystem. addresses is the shared set of addresses with
     * queued units, and units is reopened for each address it claims.
     */
    private class RouterThread implements Runnable {
        private TFileSystem fileSystem;

        private SetFile addresses;
        private SetFile units;

        private DeliveryManager deliveryManager;

        private ILetterIndex letterIndex;

        /**
         * Opens the address set, the letter index and the delivery manager, then commits once
         * before the thread runs.
         */
        private RouterThread(TFileSystem fileSystem) throws IOException, InterruptedException {
            this.fileSystem = fileSystem;
            addresses = SetFile.makeSetFile(name, fileSystem);
            letterIndex = LetterIndex.makeIndex("letters/", fileSystem);
            deliveryManager = DeliveryManager.makeDeliveryManager(fileSystem);
            fileSystem.commit();
        }

        /**
         * An IOException ends the thread with an error log, and an interrupt ends it with an info
         * log.
         */
        @Override
        public void run() {
            try {
                process();
            } catch (IOException e) {
                log.logError("Thread terminated abruptly", e);
            } catch (InterruptedException e) {
                log.logInfo("Thread exited: " + Thread.currentThread().getName(), e);
            }
        }

        /**
         * Each pass claims at most one address and drains its unit set. When no address is free,
         * it waits for the address set to change instead.
         */
        private void process() throws InterruptedException, IOException {
            while (!Thread.interrupted()) {
                int letterCount = 0;
                if (log.isLogPerfEnabled())
                    TransStopWatch.push("LetterSend");
                InetAddress address = null;
                try {
                    // getFreeAddress has already put the returned address in inProgress, and the
                    // outer finally removes it again.
                    address = getFreeAddress();
                    if (address != null) {
                        String fileName = inetToString(address);
                        units = SetFile.makeSetFile(fileName, fileSystem);
                        Unit unit = null;
                        ITransportOutgoing to = null;
                        Iterator iter = units.iterator();
                        try {
                            // send removes each unit after it goes out, so the iterator is taken
                            // again and the first remaining unit is read until the set is empty.
                            // The transport is opened lazily, so an address with no units opens no
                            // connection.
                            for (; iter.hasNext(); iter = units.iterator()) {
                                unit = (Unit) iter.next();
                                if (to == null) {
                                    to = transport.open(address);
                                }
                                send(address, to, unit);
                                letterCount++;
                                // Each unit is committed on its own, so a later failure rolls back
                                // only the unit in flight and not those already sent.
                                deliveryManager.lock();
                                updateDelivery(unit, IDelivery.SENT);
                                fileSystem.commit(); // commit every delivery
                                unit = null;
                            }
                        } catch (InvalidLetterException ile) {
                            log.logError("", ile);
                            fail(address, unit);
                            fileSystem.commit();
                        } catch (IOException ioe) {
                            if (unit == null || System.currentTimeMillis() <=
                                      unit.sentTime+sendTimeout.value*1000) {
                                throw ioe;
                            } else {
                                log.logError("", ioe);
                                fail(address, unit);
                                fileSystem.commit();
                            }
                        } finally {
                            if (to != null)
                                to.close();
                        }
                        // Locks both sets before checking the size, and removes the address only
                        // when its unit set is empty.
                        addresses.lock();
                        units.lock();
                        if (units.size() == 0)
                            addresses.remove(address);
                        fileSystem.commit();
                    }
                } catch (IOException except) {
                    log.logAlert("2042 # Could not send delivery to: " + logString(address), except);
                    fileSystem.rollback(); // rollback send of this/these letter/s
                    if (address != null)
                        synchronized (Router.this) {
                            failed.addLast(address);
                        }
                } finally {
                    if (address != null)
                        synchronized (Router.this) {
                            inProgress.remove(address);
                        }
                    if (log.isLogPerfEnabled())
                        TransStopWatch.pop(letterCount);
                }
                // While failures are pending, the wait is resendDelay seconds (default 300, so
                // 300000 ms); otherwise 0 is passed. After each idle wait, the oldest failed
                // address is released so it can be claimed again.
                if (address == null) {
                    long time;
                    synchronized (Router.this) {
                        time = (failed.size() > 0 ? resendDelay.value * 1000 : 0);
                    }
                    addresses.waitForUpdate(time);
                    synchronized (Router.this) {
                        if (failed.size() > 0)
                            failed.removeFirst();
                    }
                }
            }
        }

        /**
         * Blocks while sending is paused until unpauseSending calls notifyAll. It then claims,
         * under the Router lock, the first address that is neither in progress nor failed, and
         * returns null when there is none.
         */
        private InetAddress getFreeAddress() throws IOException, InterruptedException {
            synchronized (Router.this) {
                while (paused)
                    Router.this.wait(); // could throw InterruptedException
            }
            Iterator iter = addresses.iterator();
            while (iter.hasNext()) {
                InetAddress address = (InetAddress) iter.next();
                synchronized (Router.this) {
                    if (!inProgress.contains(address) && !failed.contains(address)) {
                        inProgress.add(address);
                        return address;
                    }
                }
            }
            return null;
        }

        private void send(InetAddress address, ITransportOutgoing to, Unit unit)
            throws IOException, InterruptedException {
            ILetter letter = letterIndex.find(unit.letterId);
            // A missing letter gets a sentTime more than sendTimeout in the past, so the
            // IOException handler fails it instead of retrying. With timeout 604800, sentTime
            // becomes now-605,404,800 ms, 604,800 ms past the cutoff.
            if (letter == null) {
                unit.sentTime = System.currentTimeMillis()-sendTimeout.value*1001;
                throw new IOException("No letter for ID: " + unit.letterId);
            }
            ProgressMonitor pm = createProgressMonitor(address, unit, letter);
            try {
                String routingTable = unit.routingTable;
                String target = unit.target;
                // Units with no routing table are sent point-to-point, with this hop's address as
                // the target.
                if (routingTable == null) {
                    routingTable = PTP;
                    target = address.getHostAddress();
                }
                to.send(letter, unit.control, routingTable, target, unit.ttl, pm);
            } finally {
                destroyProgressMonitor(pm);
            }
            // The unit leaves the set only after to.send returns without an exception.
            units.remove(unit);
        }

        /**
         * Removes the unit and marks its delivery UNREACHABLE. The caller commits.
         */
        private void fail(InetAddress address, Unit unit) throws IOException, InterruptedException {
            log.logError("Failed to deliver (" + unit.letterId + ") to: " +
                  logString(address), null);
            units.remove(unit);
            deliveryManager.lock();
            updateDelivery(unit, IDelivery.UNREACHABLE);
        }

        /**
         * Only units with a delivery ID are updated; forwarded units queued by doSomeStuff have
         * none. Only control units change status, and only when the delivery exists and its
         * COMPLETE bit is clear.
         */
        private void updateDelivery(Unit unit, int status) throws IOException {
            if (unit.delivery == null)
                return;
            Delivery delivery = deliveryManager.get(unit.delivery);
            if (unit.control && delivery != null && (delivery.getStatus() & IDelivery.COMPLETE) == 0) {
                delivery.setStatus(status, null);
                deliveryManager.put(unit.delivery, delivery);
            }
        }
    }

    /**
     * Builds the Transport from the post office and wraps it in a Router.
     */
    public static Router newInstance(PostOffice po) throws IOException, InterruptedException {
        Transport transport = new Transport(po);
        Router router = new Router(po, transport);
        return router;
    }

    protected Transport transport;
    /**
     * Addresses currently claimed by a sender thread. It is guarded by the Router monitor.
     */
    private LinkedList inProgress = new LinkedList();
    /**
     * FIFO of addresses whose last pass failed. getFreeAddress skips them until process or resend
     * releases them.
     */
    private LinkedList failed = new LinkedList();

    /**
     * Listeners called by applyLocal while the Router lock is held.
     */
    protected List routerListeners = new ArrayList();

    /**
     * Monitors for transfers in progress, added and removed under the Router lock.
     */
    private LinkedList progressMonitors = new LinkedList();

    private PostOffice postOffice;

    private IConfigManager.IntegerConfig resendDelay;

    private IConfigManager.IntegerConfig sendTimeout;

    private IConfigManager.IntegerConfig startingTtl;

    /**
     * When true, sender threads block in getFreeAddress before claiming their next address.
     */
    private boolean paused = false;

    /**
     * Name of the SetFile that lists addresses with queued units. Each address's own unit set is
     * named by inetToString.
     */
    private String name = "router";

    private ModeStopwatch sw = ModeStopwatch.getInstance();

    /**
     * Reads the resend delay (seconds, default 300), the send timeout (seconds, default 604800)
     * and the starting TTL (default 5) as dynamic integers. Their value field is read each time it
     * is used.
     */
    protected Router(PostOffice po, Transport transport) throws IOException, InterruptedException {
        this.transport = transport;
        postOffice = po;
        resendDelay = po.configManager.getDynamicInteger(
            "com.cytelin.v21.datadistribution.delivery.resenddelay", 300);
        sendTimeout = po.configManager.getDynamicInteger(
            "com.cytelin.v21.datadistribution.delivery.sendtimeout", 604800);    // seven days
        startingTtl = po.configManager.getDynamicInteger(
            "com.cytelin.v21.datadistribution.delivery.startingttl", 5);
    }

    /**
     * Adds up the unit-set sizes of every address in the router set, using a fresh file system.
     * Nothing is written, and it is rolled back in finally.
     */
    public int getQueueLength() throws IOException {
        TFileSystem fileSystem = postOffice.fileSystemFactory.newFileSystem();
        try {
            SetFile sf = SetFile.makeSetFile(name, fileSystem);
            Iterator i = sf.iterator();
            int count = 0;
            while (i.hasNext()) {
                InetAddress inet = (InetAddress) i.next();
                String filename = inetToString(inet);
                SetFile af = SetFile.makeSetFile(filename, fileSystem);
                count += af.size();
            }
            return count;
        } finally {
            fileSystem.rollback();
        }
    }

    /**
     * Returns a shallow copy, so callers can iterate without holding the Router lock.
     */
    public synchronized List getProgressMonitors() {
        return (List) progressMonitors.clone();
    }

    public synchronized List getInProgressAddresses() {
        return (List) inProgress.clone();
    }

    /**
     * Clears the whole failed list, making every failed address claimable, and adds the first one
     * back to the address set. This is committed in its own file system, even when add throws.
     */
    public synchronized void resend() throws IOException, InterruptedException {
        if (failed.size() == 0)
            return;
        InetAddress add = (InetAddress) failed.getFirst();
        failed.clear();
        TFileSystem tfs = postOffice.fileSystemFactory.newFileSystem();
        try {
            SetFile addresses = SetFile.makeSetFile(name, tfs);
            addresses.add(add);
        } finally {
            tfs.commit();
        }
    }

    public synchronized void pauseSending() {
        paused = true;
    }

    public synchronized void unpauseSending() {
        paused = false;
        notifyAll();
    }

    public synchronized boolean isSendingPaused() {
        return paused;
    }

    /**
     * Sending monitor whose total is the letter's size.
     */
    private synchronized ProgressMonitor createProgressMonitor(InetAddress address, Unit unit,
            ILetter letter) {
        String description = "Sending " + unit.letterId + " to " + logString(address) + " for "
                + unit.delivery;
        ProgressMonitor pm = new ProgressMonitor(description, letter.getSize());
        progressMonitors.add(pm);
        return pm;
    }

    /**
     * Receiving monitor whose total starts at 0.
     */
    protected synchronized ProgressMonitor createProgressMonitor(String id, String fromAddress) {
        String description = "Receiving " + id + " from " + fromAddress;
        ProgressMonitor pm = new ProgressMonitor(description, 0);
        progressMonitors.add(pm);
        return pm;
    }

    protected synchronized void destroyProgressMonitor(ProgressMonitor pm) {
        progressMonitors.remove(pm);
    }

    public synchronized List getFailingAddresses() {
        return (List) failed.clone();
    }

    public RouterConnection newConnection(TFileSystem fileSystem) throws IOException {
        return new RouterConnection(fileSystem);
    }

    public synchronized void addRouterListener(IRouterListener routerListener) {
        routerListeners.add(routerListener);
    }

    /**
     * Starts the transport, then nrsendingthreads (default 5) sender threads, each with its own
     * file system. nrreceivingthreads (default 1) receiving threads follow.
     */
    public void start() throws IOException, InterruptedException {
        transport.start();

        int nrSendingThread = postOffice.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.nrsendingthreads", 5);
        for (int i = 0; i < nrSendingThread; i++) {
            TFileSystem fileSystem = postOffice.fileSystemFactory.newFileSystem();
            postOffice.threadManager.start(new RouterThread(fileSystem), "Router-Thread" + i);
        }

        int nrReceivingThread = postOffice.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.nrreceivingthreads", 1);

        // one runnable shared by all receiving threads
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                processIncoming(postOffice.fileSystemFactory);
            }
        };
        for (int i = 0; i < nrReceivingThread; i++) {
            postOffice.threadManager.start(runnable, "Receiving-Thread" + i);
        }

        if (log.isLogTraceEnabled())
            log.logTrace("Number of Threads started: sending " + nrSendingThread + ", receiving "
                    + nrReceivingThread);
    }

    /**
     * Runs until interrupted or until any Throwable escapes, logging each case, and stops the
     * stopwatch mode in both cases.
     */
    public void processIncoming(TFileSystemFactory tfsf) {
        sw.modeStart("Router.processIncoming");
        try {
            processIncomingImpl(tfsf);
        } catch (InterruptedException e) {
            log.logInfo("Thread exited: " + Thread.currentThread().getName(), e);
        } catch (Throwable t) {
            log.logError("Abnormal termination", t);
        }
        sw.modeStop("Router.processIncoming", 1);
    }

    public void processIncomingImpl(TFileSystemFactory tfsf) throws IOException, LockedException,
            InterruptedException {
        // The index is opened and the setup transaction is rolled back. The rollback after each
        // connection then discards anything doSomeStuff did not commit.
        TFileSystem fileSystem = tfsf.newFileSystem();
        ILetterIndex letterIndex = LetterIndex.makeIndex("letters/", fileSystem);
        fileSystem.rollback();

        while (!Thread.interrupted()) {
            try {
                ITransportIncoming incoming = transport.accept();
                if (log.isLogPerfEnabled())
                    TransStopWatch.push("LetterReceive");
                int letterCount = 0;
                try {
                    // One accepted connection can carry several letters, handled one after
                    // another.
                    while (incoming.next()) {
                        letterCount++;
                        processLetter(incoming, fileSystem, letterIndex);
                    }
                } finally {
                    incoming.close();
                    if (log.isLogPerfEnabled())
                        TransStopWatch.pop(letterCount);
                }
            } catch (IOException ioe) {
                log.logError("", ioe);
            } finally {
                fileSystem.rollback();
            }
        }
    }

    /**
     * There are three cases. For an unknown letter, a VERSION6 peer is told SEND, and the body is
     * received into a new letter and flipped. For a known letter from a non-VERSION6 peer, the
     * body is still read but into a NullLetter. For a known letter from a VERSION6 peer, the body
     * is not read and DUPLICATE is reported.
     */
    protected void processLetter(ITransportIncoming incoming, TFileSystem fileSystem,
            ILetterIndex letterIndex) throws IOException, InterruptedException {
        sw.modeStart("Router.processLetter");
        ILetter letter = letterIndex.find(incoming.getId());
        if (letter == null) {
            if (incoming.getVersion() == Transport.VERSION6) {
                incoming.status(ITransportIncoming.SEND);
            }
            letter = letterIndex.createLetter(incoming.getId());
            ProgressMonitor pm = createProgressMonitor(letter.getId(), incoming.getFromAddress());
            try {
                incoming.receive((IWritableLetter) letter, pm);
                ((IWritableLetter) letter).flip();
            } finally {
                destroyProgressMonitor(pm);
            }
            doSomeStuff(fileSystem, incoming, letter, ITransportIncoming.SUCCESS);
            sw.modeStop("Router.processLetter", 1);
        } else if (incoming.getVersion() != Transport.VERSION6) {
            ILetter nullLetter = new NullLetter(incoming.getId());
            ProgressMonitor pm = createProgressMonitor("Ignored letter: " + incoming.getId(),
                    incoming.getFromAddress());
            try {
                incoming.receive((IWritableLetter) nullLetter, pm);
            } finally {
                destroyProgressMonitor(pm);
            }
            doSomeStuff(fileSystem, incoming, letter, ITransportIncoming.SUCCESS);
            sw.modeStop("Router.processLetter", 0);
        } else {
            if (log.isLogTraceEnabled())
                log.logTrace("Duplicate letter received: " + incoming.getId());
            doSomeStuff(fileSystem, incoming, letter, ITransportIncoming.DUPLICATE);
            sw.modeStop("Router.processLetter", 0);
        }
    }

    /**
     * Forwards non-PTP letters only while the incoming TTL exceeds 1, with a null delivery, so
     * forwarding never updates delivery status. Starting from 5, hops receive 4, 3, 2 and 1, and
     * the fourth hop stops. PTP letters are never forwarded. If no routing table is found, the
     * work done so far is committed and NO_ROUTING_TABLE is reported.
     */
    private void doSomeStuff(TFileSystem fileSystem, ITransportIncoming incoming, ILetter letter,
            byte status) throws IOException, InterruptedException {
        try {
            if (!incoming.getRoutingTable().equals(PTP)) {
                if (incoming.getTtl() > 1) {
                    route(fileSystem, null, letter, incoming.isControl(), incoming.getTtl(),
                            incoming.getRoutingTable(), incoming.getTarget());
                } else {
                    log.logWarn("TTL ran out. Cyclic route or too-low TTL. " +
                            "target=" + incoming.getTarget() +
                            "; routingTable=" + incoming.getRoutingTable() +
                            "; sender=" + incoming.getFromAddress());
                }
            }
            applyLocal(fileSystem, letter, incoming.isControl(),
                incoming.getRoutingTable(), incoming.getTarget());
            fileSystem.commit();
            incoming.status(status);
        } catch (NoRoutingTableException nrte) {
            log.logWarn("", nrte);
            fileSystem.commit();
            incoming.status(ITransportIncoming.NO_ROUTING_TABLE);
        }
    }

    /**
     * Decides whether this node is a target. For PTP, the resolved target must equal the local
     * address; otherwise the routing table's isLocalATarget decides. If so, every listener is
     * called with the caller's file system. The stopwatch mode stops with 1 only when the
     * listeners ran.
     */
    private void applyLocal(TFileSystem fileSystem, ILetter letter, boolean control,
            String routingTableName, String target) throws NoRoutingTableException, IOException {
        sw.modeStart("Router.applyLocal");
        log.logTrace("ApplyLocal: " + routingTableName + "/" + target);
        try {
            if (routingTableName.equals(PTP)) {
                InetAddress inet = InetAddress.getByName(target);
                if (!inet.equals(postOffice.getLocalAddress())) {
                    sw.modeStop("Router.applyLocal", 0);
                    return;
                }
            } else {
                IRoutingTable routingTable = findRoutingTable(routingTableName);
                if (!routingTable.isLocalATarget(target)) {
                    sw.modeStop("Router.applyLocal", 0);
                    return;
                }
            }
            synchronized (Router.this) {
                Iterator iter = routerListeners.iterator();
                while (iter.hasNext()) {
                    ((IRouterListener) iter.next()).delivery(fileSystem, letter, control);
                }
            }
        } catch (VException ve) {
            log.logError(ve);
            sw.modeStop("Router.applyLocal", 0);
            throw new IOException(ve.getMessage());
        }
        sw.modeStop("Router.applyLocal", 1);
    }

    /**
     * 
     * 
     * @param routingTable
     *            The string name of the routing table.
     */
    private void route(TFileSystem fileSystem, String delivery, ILetter letter, boolean control,
            byte ttl, String routingTable, String target) throws NoRoutingTableException,
            IOException {
        log.logTrace("Routing: " + routingTable + "/" + target);
        // For each next hop, builds a Unit and adds it to that hop's set unless an equal unit is
        // already there. Only then is the hop added to the address set and the set shuffled.
        SetFile addresses = SetFile.makeSetFile(name, fileSystem);
        List nodes = findRoutes(routingTable, target);
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            InetAddress address = (InetAddress) iter.next();
            log.logTrace("Queuing letter (" + letter.getId() + ") for " + logString(address) +
                    " [" + routingTable + "/" + target + "]");
            SetFile addressFile = SetFile.makeSetFile(inetToString(address), fileSystem);
            Unit unit = new Unit();
            unit.delivery = delivery;
            unit.letterId = letter.getId();
            unit.control = control;
            // The TTL is decremented here, so a call with 5 queues units carrying 4.
            unit.ttl = (byte) (ttl - 1);
            unit.routingTable = routingTable;
            unit.target = target;
            unit.sentTime = System.currentTimeMillis();
            if (!addressFile.contains(unit)) {
                addressFile.add(unit);
                addresses.add(address);
                addresses.shuffle();
            }
        }
    }

    /**
     * PTP yields a one-element list holding the resolved target; any other name asks the routing
     * table for its next nodes.
     */
    private List findRoutes(String routingTableName, String target)
            throws NoRoutingTableException, IOException {
        if (routingTableName.equals(PTP)) {
            List nodes = new ArrayList();
            nodes.add(InetAddress.getByName(target));
            return nodes;
        } else {
            IRoutingTable routingTable = findRoutingTable(routingTableName);
            try {
                return routingTable.getNextNodes(target);
            } catch (VException ve) {
                log.logError(ve);
                throw new IOException(ve.getMessage());
            }
        }
    }

    private static String inetToString(InetAddress addr) {
        return "router/" + new BigInteger(addr.getAddress()).toString();
    }

    public String logString(InetAddress inetAddress) {
        return transport.logString(inetAddress);
    }

    /**
     * Looks the table up as a service by name, and turns any VException into
     * NoRoutingTableException carrying that name.
     */
    private IRoutingTable findRoutingTable(String routingTableName) throws NoRoutingTableException {
        try {
            return (IRoutingTable) postOffice.serviceManager.getServiceObject(routingTableName);
        } catch (VException exception) {
            throw new NoRoutingTableException(routingTableName);
        }
    }

    /**
     * Checked signal that no routing-table service has the given name. Its message is the name.
     */
    private static class NoRoutingTableException extends Exception {
        public NoRoutingTableException(String message) {
            super(message);
        }
    }
}
