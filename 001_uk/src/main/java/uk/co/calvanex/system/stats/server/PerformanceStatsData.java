/*
 * Holds one named performance record (count, maximum, squares, sum) together with an old_ copy of
 * each field, so isChanged can report which fields differ from the values it was built with. The
 * short constructors set current and old values alike, while the long one takes both sets
 * explicitly. Equality and hashing depend on name alone. XML and CSV conversion is handed to a
 * PerformanceStatsMappedConverter created on first use and shared by every instance; action and
 * opaque data ride along unchanged.
 */
package uk.co.calvanex.system.stats.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.stats.server.mapping.PerformanceStatsMappedConverter;

/**
 * PerformanceStats Data. This class details data representing a PerformanceStats
 */
public class PerformanceStatsData extends BasicServerData {
	
	/**
	 * static
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * Created by whichever conversion method runs first, then shared by all instances.
	 */
	private static IMappedConverter mappedConverter = null;

	/**
	 * data
	 */
	public int count = Integer.MIN_VALUE;
	/**
	 * The no-argument constructor leaves these starting values in place for every field.
	 */
	public int old_count = Integer.MIN_VALUE;
	public double maximum = Double.NEGATIVE_INFINITY;
	public double old_maximum = Double.NEGATIVE_INFINITY;
	public String name = null;
	public String old_name = null;
	public double squares = Double.NEGATIVE_INFINITY;
	public double old_squares = Double.NEGATIVE_INFINITY;
	public double sum = Double.NEGATIVE_INFINITY;
	public double old_sum = Double.NEGATIVE_INFINITY;

	/**
	 * opaque data
	 */
	public int _action;
	public Object _opaqueData;

	/**
	 * construct a PerformanceStatsData
	 * 
	 * @constructor
	 */
	public PerformanceStatsData(int count, double maximum, String name,
			double squares, double sum, int action, Object opaque) {
		// Chained assignment makes old and current equal, so isChanged is false for each field;
		// for example count=3 gives old_count=3, and later setting count=4 makes
		// isChanged("count") true.
		this.old_count = this.count = count;
		this.old_maximum = this.maximum = maximum;
		this.old_name = this.name = name;
		this.old_squares = this.squares = squares;
		this.old_sum = this.sum = sum;
		_action = action;
		_opaqueData = opaque;
	}

	/**
	 * construct a PerformanceStatsData
	 * 
	 * @constructor
	 */
	public PerformanceStatsData(int count, int old_count, double maximum,
			double old_maximum, String name, String old_name, double squares,
			double old_squares, double sum, double old_sum, int action,
			Object opaque) {
		// Separate old values let a caller build a record that already reports changes, e.g.
		// count=5 with old_count=2.
		this.count = count;
		this.old_count = old_count;
		this.maximum = maximum;
		this.old_maximum = old_maximum;
		this.name = name;
		this.old_name = old_name;
		this.squares = squares;
		this.old_squares = old_squares;
		this.sum = sum;
		this.old_sum = old_sum;
		_action = action;
		_opaqueData = opaque;
	}

	/**
	 * construct a PerformanceStatsData
	 * 
	 * @constructor
	 */
	public PerformanceStatsData(int count, double maximum, String name,
			double squares, double sum, int action) {
		// Same as the full short constructor with no opaque data.
		this(count, maximum, name, squares, sum, action, null);
	}

	/**
	 * construct a PerformanceStatsData
	 * 
	 * @constructor
	 */
	public PerformanceStatsData() {
	}

	/**
	 * return the action
	 */
	public int action() {
		return (_action);
	}

	/**
	 * update the action
	 */
	public void updateAction(int action) {
		_action = action;
	}

	public String serverClass() {
		return (".PerformanceStats");
	}

	public boolean equals(Object obj) {
		// Also false for null, since instanceof fails on null.
		if (!(obj instanceof PerformanceStatsData)) {
			return (false);
		}
		PerformanceStatsData another = (PerformanceStatsData) obj;
		// Only name is compared: two records with the same name but different counts are equal,
		// matching hashCode.
		if (name == null) {
			if (another.name != null) {
				return (false);
			}
		} else {
			if (!name.equals(another.name)) {
				return (false);
			}
		}
		return (true);
	}

	public int hashCode() {
		// A null name hashes to 0, which equals treats as matching any other null-named record.
		int hash = 0;
		if (name != null) {
			hash ^= name.hashCode();
		}
		return (hash);
	}

	/**
	 * convert this data to xml
	 */
	public void toXmlEx(PrintWriter out) {
		// Defaults encodeForCharset to true.
		toXmlEx(out, true);
	}

	/**
	 * convert this data to xml
	 */
	public void toXmlEx(PrintWriter out, boolean encodeForCharset) {
		if (mappedConverter == null) {
			mappedConverter = new PerformanceStatsMappedConverter();
		}
		mappedConverter.convertToXmlEx(this, out, encodeForCharset);
	}

	/**
	 * convert this data to xml - older format
	 */
	public void toXml3(PrintWriter out, boolean encodeForCharset) {
	}

	/**
	 * convert this data to xml - older format
	 */
	public void toXmlOld(PrintWriter out) {
		if (mappedConverter == null) {
			mappedConverter = new PerformanceStatsMappedConverter();
		}
		mappedConverter.convertToXmlOld(this, out);
	}

	/**
	 * update this object from its xml representation
	 */
	public void fromXmlEx(Hashtable values, int action) {
		if (mappedConverter == null) {
			mappedConverter = new PerformanceStatsMappedConverter();
		}
		mappedConverter.convertFromXmlEx(this, values, action);
	}

	/**
	 * convert this data to CSV header
	 */
	public void toCSVHeader(PrintWriter out) {
		if (mappedConverter == null) {
			mappedConverter = new PerformanceStatsMappedConverter();
		}
		mappedConverter.toCSVHeader(out);
	}

	/**
	 * convert this data to CSV
	 */
	public void toCSV(PrintWriter out) {
		if (mappedConverter == null) {
			mappedConverter = new PerformanceStatsMappedConverter();
		}
		mappedConverter.toCSV(this, out);
	}

	public String toString() {
		String s = "PerformanceStatsData:" + "count=" + count + ":" + "maximum=" + maximum + ":" + "name=" + name + ":" + "squares=" + squares + ":" + "sum=" + sum;
		if (_opaqueData != null) {
			// Assumes the opaque object is an OpaqueData; any other type throws ClassCastException
			// here.
			s += ":lcount=" + ((OpaqueData) _opaqueData).lcount;
		}
		return (s);
	}

	public Object getOpaque() {
		return (_opaqueData);
	}

	public boolean isChanged(Vector names) throws VException {
		// Returns true at the first changed name and checks no further; an empty vector gives
		// false, and an unknown name reached before any change throws.
		int size = names.size();
		for (int i = 0; i < size; i++) {
			if (isChanged((String) names.elementAt(i))) {
				return (true);
			}
		}
		return (false);
	}

	public boolean isChanged(String name) throws VException {
		if (name.equals("count")) {
			return (count != old_count);
		} else if (name.equals("maximum")) {
			// Compared with !=, so a NaN maximum always counts as changed, since NaN never equals
			// itself.
			return (maximum != old_maximum);
		} else if (name.equals("name")) {
			// Null-safe: both null means unchanged, exactly one null means changed.
			if (this.name == null) {
				return (old_name != null);
			} else {
				return (this.name.equals(old_name) == false);
			}
		} else if (name.equals("squares")) {
			return (squares != old_squares);
		} else if (name.equals("sum")) {
			return (sum != old_sum);
		} else {
			// Matching is exact, so any other spelling or case, such as "Count", throws.
			throw new VException("ServerData - Name not found :" + name);
		}
	}

}
