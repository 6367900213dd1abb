package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;

public interface IAddress {
	
/** Posts a delivery to this address.
 * @param srcId Identifier for the delivery.
 * @param lbType Identifies which letter box at the destination will receive the delivery. 
 * @param letter The letters to deliver.
 * @param rushJob Whether the delivery is a rush job.
 * @return  A IDelivery object (which can be used to monitor progress and results)
 * */	
	public IDelivery post(String srcId, String lbType, ILetter[] letter, boolean rushJob) throws IOException, InterruptedException; 

	/** Registers a letter box to handle deliveries of the specified type.
	 * 
	 * @param lbType   Type of letter box.
	 * @param bx       The letter box to register
	 * @throws InvalidLetterBoxException if the letter box can not be added
	 */
	
	public void addLetterBox(String lbType, ILetterBox bx)	throws InvalidLetterBoxException;
	public void removeLetterBox(String type);	
}
