/*
 * Empty marker interface with no methods; GeneralResponseEx implements it.
 */
package uk.co.calvanex.system.common;

public interface GeneralResponse
{
}
