/*
 * Holds an exception class name as a template bean property.
 */
package uk.co.calvanex.system.codegen2;

public class UserException extends TemplateBean {

	private String name;

	public UserException(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
