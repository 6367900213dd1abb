/*
 * Declares a transaction that is also a helper, a flattenable record and a data object, with a
 * number, a Serializable identifier, an update flag and a keyed value store. Values go in through
 * setValue overloads, and int, short, long, float, double and boolean each also have a named
 * setter such as setIntValue. They come back through getValue or typed getters that can throw
 * PosException. resetHashtable and cleanupHashtable act on that keyed store.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;

import uk.co.calvanex.system.error.PosException;

/**
 <p>Implemented by a PosTerminal transaction.</p>
 */
public interface ITransaction extends ITransHelper,IFlatten,IData {
  public int getTransactionNumber();
	public Serializable getIdentifier();
	public void setIdentifier(Serializable id);
	public boolean isUpdate();
	public void setUpdate(boolean isUpdate);
	public void supplyHelper(ITransHelper transHelper);
	public Object clone();
	public Object getValue(String key);
	public int getIntValue(String key) throws PosException;
	public short getShortValue(String key) throws PosException;
	public long getLongValue(String key) throws PosException;
	public float getFloatValue(String key) throws PosException;
	public double getDoubleValue(String key) throws PosException;
	public boolean getBooleanValue(String key) throws PosException;
	/**
	 * Unlike getBooleanValue, declares no PosException.
	 */
	public boolean getBooleanValueEx(String key);
	public void setValue(String key, Object val);
	public void setValue(String key, IInput val);
	public void setIntValue(String key, int ival);
	public void setValue(String key, int ival);
	public void setShortValue(String key, short sval);
	public void setValue(String key, short sval);
	public void setLongValue(String key, long lval);
	public void setValue(String key, long lval);
	public void setFloatValue(String key, float fval);
	public void setValue(String key, float fval);
	public void setDoubleValue(String key, double dval);
	public void setValue(String key, double dval);
	public void setBooleanValue(String key, boolean bval);
	public void setValue(String key, boolean bval);
	public void resetHashtable();
	public void cleanupHashtable();
}
