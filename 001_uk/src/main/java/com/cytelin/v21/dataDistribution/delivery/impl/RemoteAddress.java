package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Used to represent a remote mailbox.
 */
public class RemoteAddress extends BaseAddress implements IAddress {

	private static final ILogHandler log = IDebug.debug
			.getLogHandler(RemoteAddress.class.getName());

	/**
	 * Routing table key in name server.
	 */
	private String routingTable;

	/**
	 * Target key in name server.
	 */
	private String target;

	/**
	 * Constructor for this class.
	 * 
	 * @param po
	 *            Post Office to work with.
	 * @param routingTable
	 *            Use this routing table to find target.
	 * @param target
	 *            Name of target in name server.
	 */
	public RemoteAddress(PostOffice po, String routingTable, String target) {
		super(po);
		this.routingTable = routingTable;
		this.target = target;
	}

	@Override
	public String getRoutingTable() {
		return routingTable;
	}

	@Override
	public String getTarget() throws IOException {
		return target;
	}

	/**
	 * Letter boxes can only be added or removed on the local address, so both calls always throw
	 * here.
	 */
	@Override
	public void addLetterBox(String type, ILetterBox letterBox) {
		throw new RuntimeException("Not implemented yet.");
	}

	@Override
	public void removeLetterBox(String type) {
		throw new RuntimeException("Not implemented yet.");
	}

	/**
	 * Each post uses its own file system. The lock makes the existing-delivery check and the
	 * creation atomic, so a repeated ID returns the recorded delivery without sending again.
	 */
	@Override
	public IDelivery post(String deliveryId, String type, ILetter[] letters,
			boolean clear) throws IOException, InterruptedException {

		// Check delivery has not already happened
		TFileSystem fileSystem = postOffice.fileSystemFactory.newFileSystem();
		try {
			DeliveryManager dm = DeliveryManager
					.makeDeliveryManager(fileSystem);
			// Lock here ensures no other thread is creating a delivery
			dm.lock();

			IDelivery delivery = dm.get(deliveryId);
			if (delivery != null) {
				log.logError("Already sent: " + deliveryId, null);
				// TODO: Need to check if this is complete already
				return delivery;
			}

			// Get letter index and letter outbox to add letter to
			ILetterIndex letterIndex = LetterIndex.makeIndex(
					PostOffice.LETTER_STORE_DIR, fileSystem);
			Router.RouterConnection routerConn = postOffice.router
					.newConnection(fileSystem);

			MapFile dependsFile = MapFile.makeMapFile("dependanciesOut",
					fileSystem);

			IDelivery del = postImpl(deliveryId, type, letters, letterIndex,
					routerConn, dm, dependsFile, clear);
			// Commit happens only when postImpl returns. The rollback in finally runs on every
			// path and discards the work if anything threw.
			fileSystem.commit();

			return del;
		} finally {
			fileSystem.rollback();
		}
	}

	@Override
	public String toString() {
		return "RemoteAddress[" + routingTable + "/" + target + "]";
	}

}
