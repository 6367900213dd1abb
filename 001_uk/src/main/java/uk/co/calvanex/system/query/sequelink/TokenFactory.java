package uk.co.calvanex.system.query.sequelink;

/**
 * Factory for tokens.
 */
public class TokenFactory extends uk.co.calvanex.system.query.oracle.TokenFactory {
}
