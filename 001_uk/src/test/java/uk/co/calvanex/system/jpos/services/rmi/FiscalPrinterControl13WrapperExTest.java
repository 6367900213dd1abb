/*
 * Exports a JavaPOS fiscal printer over RMI on loopback and checks that the client wrapper gets a
 * date back through the generated stub. The setup opens a do-nothing fiscal printer service and
 * wraps it as a remote server. The test then calls the printer through the stub and the client
 * wrapper, as a remote client would. The teardown unexports the server before it closes the
 * printer.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import jpos.FiscalPrinterControl13;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.devsim.NullFiscalPrinter;

public class FiscalPrinterControl13WrapperExTest {

	private FiscalPrinterControl13 printer;
	private FiscalPrinterControl13WrapperEx server;

	@Before
	public void exportFiscalPrinter() throws Exception {
		// The stub that toStub returns carries this host name, so the remote calls go to loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		printer = (FiscalPrinterControl13) ServiceFactory.openControl(NullFiscalPrinter.class.getName(), "FiscalPrinter");
		server = new FiscalPrinterControl13WrapperEx(printer);
	}

	@After
	public void unexportFiscalPrinter() throws Exception {
		// Force is true, so the object is unexported even if a call is still running, and the next
		// test can export a fresh server.
		UnicastRemoteObject.unexportObject(server, true);
		printer.close();
	}

	/** The date array crosses RMI as a copy; the date the service writes reaches the caller. */
	@Test
	public void getDateOverRmiFillsTheCallersArray() throws Exception {
		// The stub sends each call over RMI to the exported server, so the arguments and results
		// are copied by serialization.
		IFiscalPrinterControl13Ex remote = (IFiscalPrinterControl13Ex) RemoteObject.toStub(server);
		assertTrue(remote instanceof FiscalPrinterControl13WrapperEx_Stub);
		String[] date = new String[1];
		// The client wrapper has to copy the date the server returns back into the caller's
		// one-element array, because the array sent across RMI is only a copy.
		new FiscalPrinterControl13Wrapper(remote).getDate(date);
		// A JavaPOS fiscal date is twelve digits (day, month, year, hour and minute), so only its
		// length is checked.
		assertEquals(12, date[0].length());
	}
}
