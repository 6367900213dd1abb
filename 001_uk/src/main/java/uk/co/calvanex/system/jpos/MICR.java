/*
 * Collects MICR input from a keyboard wedge and publishes it as data events. Input starts at a
 * digit, and queueInput wraps the raw text, lowercased, in a MICRDataEvent and queues it. When
 * that event's preDispatch runs, it copies the event's fields into the service, so the getters
 * report the values of that event. The insertion and removal calls do nothing.
 */
package uk.co.calvanex.system.jpos;

import jpos.JposException;
import jpos.MICRConst;
import jpos.services.MICRService14;

public abstract class MICR extends WedgeService implements MICRService14, MICRConst
{
		public boolean getCapValidationDevice()
		{
				return false;
		}

		public void beginInsertion(int timeout) throws JposException
		{
		}

		public void beginRemoval(int timeout) throws JposException
		{
		}

		/*
			Data Members
		*/

		String accountNumber="";
		String amount="";
		String bankNumber="";
		int checkType=99;
		int countryCode=99;
		String epc="";
		String rawData="";
		String serialNumber="";
		String transitNumber="";

		/**
		 * Fields default to empty strings and 99 unless they are set before dispatch. owner is
		 * transient, so it is not kept if the event is serialized.
		 */
		public static class MICRDataEvent extends DispatchedDataEvent
		{
				protected String accountNumber="";
				protected String amount="";
				protected String bankNumber="";
				protected int checkType=99;
				protected int countryCode=99;
				protected String epc="";
				protected String rawData="";
				protected String serialNumber="";
				protected String transitNumber="";

				private transient MICR owner;
				
				public MICRDataEvent(MICR owner,String rawData) throws DecodingException
				{
						this(owner);
						
						this.rawData=rawData.toLowerCase();
				}

				public MICRDataEvent(MICR owner)
				{
						super(owner.getEventSource(),0);
						this.owner=owner;
				}

				/**
				 * Copies every field onto the owning service, replacing the values left by any
				 * earlier event.
				 */
				protected void preDispatch()
				{
						owner.accountNumber=accountNumber;
						owner.amount=amount;
						owner.bankNumber=bankNumber;
						owner.checkType=checkType;
						owner.countryCode=countryCode;
						owner.epc=epc;
						owner.rawData=rawData;
						owner.serialNumber=serialNumber;
						owner.transitNumber=transitNumber;
				}
		}

		public void endInsertion() throws JposException
		{
		}

		public void endRemoval() throws JposException
		{
		}

		protected boolean isExclusive()
		{
				return true;
		}

		public String getAccountNumber()
		{
				return accountNumber;
		}

		public String getAmount()
		{
				return amount;
		}

		public String getBankNumber()
		{
				return bankNumber;
		}

		public int getCheckType()
		{
				return checkType;
		}

		public int getCountryCode()
		{
				return countryCode;
		}

		public String getEPC()
		{
				return epc;
		}

		public String getRawData()
		{
				return rawData;
		}

		public String getSerialNumber()
		{
				return serialNumber;
		}

		public String getTransitNumber()
		{
				return transitNumber;
		}

		protected void markStartOfInput(char c)
		{
		}

		/**
		 * Only a digit can begin an input.
		 */
		protected boolean isStartOfInput(char c)
		{
				return (c>='0' && c<='9');
		}

		protected boolean isEndOfInput(char c)
		{
				// No character marks the end of the input
				return false;
		}

		protected void queueInput(String rawData) throws DecodingException
		{
				MICRDataEvent e=new MICRDataEvent(this,rawData);
				queueDataEvent(e);
		}

}
