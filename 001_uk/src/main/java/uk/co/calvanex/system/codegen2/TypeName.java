/*
 * Splits a fully qualified type name into the pieces templates need: its simple name, its package,
 * a base name and a derived engine package.
 */
package uk.co.calvanex.system.codegen2;

public class TypeName extends TemplateBean {

	private String iface;
	private String baseName;

	public TypeName(String iface) {
		this.iface = iface;
	}

	public String getIface() {
		return this.iface.replace('$', '.');
	}

	public String getName() {
		return this.iface.substring(this.iface.lastIndexOf('.')+1);
	}

	public String getPackage() {
		return this.iface.substring(0, this.iface.lastIndexOf('.'));
	}

	public String getBaseName() {
		if (this.baseName != null) {
			return this.baseName;
		}
		String s = this.getName();
		if (	s.length() >= 2 &&
				s.charAt(0) == 'I' &&
				Character.isUpperCase(s.charAt(1))) {
			s = s.substring(1);
		}
		return s;
	}

	public void setBaseName(String baseName){
		this.baseName = baseName;
	}

	public String getBasePackage() {
		String s = this.getPackage() + ".";
		// For example, a.b.iface.IFoo gives s as a.b.iface., the seven characters of .iface. are
		// replaced by .engine., and trimming the trailing dot leaves a.b.engine.
		int i = s.indexOf(".iface.");
		if (i >= 0){
			s = s.substring(0, i) + ".engine." + s.substring(i+7);
		}
		s = s.substring(0, s.length()-1);
		if (s.startsWith("jpos")){
			s = "uk.co.calvanex.system.jpos.services";
		}
		return s;
	}

	public boolean equals(Object obj) {
		return	obj instanceof TypeName &&
				((TypeName)obj).iface.equals(this.iface);
	}

	public int hashCode() {
		return this.iface.hashCode();
	}

}
