/*
 * Result of an online authorization: whether communication happened and the request was
 * authorized, plus the authorization number, response code and message, merchant ID and extra
 * data.
 */
package uk.co.calvanex.system.iface;

import java.util.Hashtable;

/**
 * Interface that must be returned by OnlineAuthorization classes.
 */
public interface IOnlineAuthorizationReply{
	
	public boolean isCommunicated();

	public boolean isAuthorized();

	public String getAuthorizationNumber();

	public String getResponseCode();
	
	public String getResponseMessage();
	
	public String getMerchantID();

    public String getPs2000Data();

    public Hashtable getAuthData();
}
