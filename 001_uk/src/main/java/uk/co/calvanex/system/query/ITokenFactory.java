/*
 * Builds a Token from an integer type code and a string value.
 */
package uk.co.calvanex.system.query;

public interface ITokenFactory {

  Token newToken(int type, String value);

}
