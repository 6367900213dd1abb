package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.IInputEx;

/*
** A tagged input extends the basic input interface. The input may take factors
** such as tags and signatures into account when collecting input. The source
** of raw input may be in the form of typed tags, printed receipts, checks etc, or
** may be a completely arbitrary structure.
*/

public interface ITaggedInput extends IInputEx
{
	/*
	** Notify this object that the condition preceeding this one was successful.
	*/

	void ack();

	/*
	** Notify all threads waiting for an acknowledgeable input that they are no
	** longer needed. This can be done by setting the internal flag and 
	** calling notify()/wakeAll().
	*/

	void resetAck(); 

	/*
	** Wait for an ack() call.
	*/

	void waitForAck();

	/*
	** Set the <tt>Picture</tt> to be shown by this tagged input object.
	*/
	
	void setPicture(Picture picture);
}
