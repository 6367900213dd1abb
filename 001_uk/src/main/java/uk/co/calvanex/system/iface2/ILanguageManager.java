/*
 * Declares a registry of language users, each with a language setting per user, plus listeners
 * that can be added and removed.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;

public interface ILanguageManager  extends IInstanceComponent  {

	void addLangUser(ILangInfo langInfo, boolean isDefault);
	ILangInfo getLangUser(String name);
	ILangInfo[] getAllLangUsers();
	/**
	 * The user and language are given as names, and getLangInfo returns the ILangInfo for that
	 * user.
	 */
	void setLangInfo(String user, String language);
	ILangInfo getLangInfo(String user);
	void addLangInfoListener(ILangInfoListener listener);
	void removeLangInfoListener(ILangInfoListener listener);

}
