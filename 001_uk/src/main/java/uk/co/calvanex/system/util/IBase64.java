/*
 * Declares a two-way conversion between byte arrays and strings, implemented elsewhere.
 */
package uk.co.calvanex.system.util;

public interface IBase64
{
  public String encode(byte data[]);
  public byte[] decode(String base64);
}
