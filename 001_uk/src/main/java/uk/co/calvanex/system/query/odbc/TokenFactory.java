package uk.co.calvanex.system.query.odbc;

import uk.co.calvanex.system.query.BasicTokenFactory;

/**
 * Factory for tokens.
 */
public class TokenFactory extends BasicTokenFactory {
}
