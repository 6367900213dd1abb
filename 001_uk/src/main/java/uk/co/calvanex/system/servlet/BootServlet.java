/*
 * Answers till boot calls. A GET whose content type is "pcms" gets back a Java-serialized HashMap
 * describing the device. The map is built by matching DEVICE rows first on the lowercased tillID
 * header (or the remote host name) and then on the client IP address. Any other GET gets an HTML
 * page with the build number and the current time. init fills static database settings from
 * NetworkConfig, which readDatabase needs, and readDatabase opens and closes its own connection on
 * each call.
 */
package uk.co.calvanex.system.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.DatabaseManager;

public class BootServlet extends BasicServlet {
	private ILogHandler log = IDebug.debug.getLogHandler(this.getClass().getName());

	private String version = null;

	/**
	 * Takes the hardware id as its parameter and is read by column position: the usable flag, the
	 * profile id, the short description (returned as TILLNUMBER) and the org unit code (returned
	 * as STORECODE).
	 */
	private static String deviceSQL =
		"SELECT devc.DEVC_USABLE, devc.DPRF_ID, devc.DEVC_SHORT_DESC, orgu.ORGU_CODE "
		+ "FROM DEVICE devc, ORG_UNIT orgu "
		+ "WHERE DEVC_HARDWARE_ID = ? AND devc.ORGU_ID = orgu.ORGU_ID";

	/**
	 * Only links with DPCL_ACTIVE=1 count, and readDatabase keeps just the first row's code.
	 */
	private static String personalitySQL =
		"SELECT DEVP_CODE FROM DEVICE_PERSONALITY,DEVP_DEVC_LINK, DEVICE "
		+ "WHERE DEVICE.DEVC_HARDWARE_ID = ? AND DEVICE.DEVC_ID = DEVP_DEVC_LINK.DEVC_ID "
		+ "AND DEVICE_PERSONALITY.DEVP_ID = DEVP_DEVC_LINK.DEVP_ID AND DEVP_DEVC_LINK.DPCL_ACTIVE=1";

	/**
	 * Gives one row per property of each component linked to the profile id, with its validation
	 * constant, property name, value and component code.
	 */
	private static String componentsSQL =
		"SELECT valc_const, dcpr_name, dcpr_value, dcmp_code\n"
		+ "FROM device_profile prof, device_component comp, dprf_dcmp_link pclink, devc_comp_property prop, \n"
		+ "     device_type dtyp, validation_code valc\n"
		+ "WHERE prof.dprf_id=pclink.dprf_id\n"
		+ "  AND pclink.dcmp_id=comp.dcmp_id\n"
		+ "  AND prop.dcmp_id=comp.dcmp_id\n"
		+ "  AND comp.dvtp_id=dtyp.dvtp_id\n"
		+ "  AND dtyp.valc_id_devc_type=valc.valc_id\n"
		+ "  AND prof.dprf_id=?";

	/**
	 * Static, so all instances share them, and each call to init overwrites them.
	 */
	private static String url = null, dbname = null, password = null, username = null, driver = null;

	/**
	 * Initialize and load initial parameters.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			Class c = Class.forName("uk.co.calvanex.beanstore.posbase.BuildNumber");
			// The build number class is loaded by reflection; any failure leaves version null, so
			// the page shows no version and VERSION maps to null.
			version = (String) c.getMethod("getBuildNumber").invoke(c.newInstance());
		} catch (Exception e) {}
		// When multipleDatabases is set, every key uses "Corporate0" instead of "Corporate", e.g.
		// "beanstore.Corporate0.dbname".
		String corporate = NetworkConfig.getBoolean("beanstore.server.multipleDatabases") ? "Corporate0" : "Corporate";
		// Built as "jdbc:" + protocol + ":" + dbname, so protocol "x" and dbname "y" give
		// "jdbc:x:y".
		url = "jdbc:" + NetworkConfig.getString("beanstore." + corporate + ".protocol", null) + ":" + NetworkConfig.getString("beanstore." + corporate + ".dbname", null); 
		dbname = NetworkConfig.getString("beanstore." + corporate + ".dbname", null);
		password = NetworkConfig.getString("beanstore." + corporate + ".password", null);
		username = NetworkConfig.getString("beanstore." + corporate + ".user", null);
		driver = NetworkConfig.getString("beanstore." + corporate + ".driver", null);
	}

	/**
	 * Process the doGet
	 */
	public void doGet(HttpServletRequest request,
					  HttpServletResponse response)
		throws IOException {
				
		// default to text/html; a "pcms" request gets the serialized device info instead
		response.setContentType("text/html");
		String contentType = request.getContentType();
		// The request's content type serves as the mode switch and is compared case-sensitively.
		if ("pcms".equals(contentType)) {

			HashMap info = createInfo(request);

			response.setContentType("application/octet-stream");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(bytes);
			objectOutputStream.writeObject(info);
			objectOutputStream.close();
			// The map is serialized into memory first, so the exact Content-Length is known before
			// any body bytes are sent.
			response.setContentLength(bytes.size());
			bytes.writeTo(response.getOutputStream());
		} else {

			PrintWriter pw = new PrintWriter(response.getOutputStream());
			pw.println("<html><head><title>BootServlet</title>");
			pw.println("</head><body>");
			pw.println("<h1>BootServlet</h1>");
			pw.println("Beanstore " + (version == null ? "" : "version " + version) + ". Timestamp is " + (new Date()) + "<p>");
			pw.println("</body></html>");
			pw.close();
		}
	}

	/**
	 * Returns null; this servlet replies only through doGet.
	 */
	protected GeneralResponse process(GeneralRequest genRequest) throws Throwable {
		return null;
	}

	/**
	 * VERSION, HOST and IPADDRESS are always present. readDatabase adds the device keys, and ERROR
	 * is added when neither lookup matches or SQL fails.
	 */
	protected HashMap createInfo(HttpServletRequest request) throws IOException {

		HashMap info = new HashMap();
		info.put("VERSION", version);

		String ipAddress = request.getRemoteAddr();

		String host = request.getHeader("tillID");
		// A missing or empty tillID falls back to the remote host name reported by the container.
		if (host == null || host.equals("")) {
			host = request.getRemoteHost();
			log.logWarn("Missing header of tillID received from till " + host);
		}
                log.logInfo("Request from till " + host + " (" + ipAddress + ")");

		info.put("HOST", host);
		info.put("IPADDRESS", ipAddress);

		// check host/IP address provided
		if (host == null && ipAddress == null) {
			info.put("ERROR", "Host and IPAddress are null");

			return info;
		}

		try {
			// The IP address is tried only when no row matched the lowercased host. ERROR is added
			// only when both lookups miss. Each attempt rewrites the device keys, so after two
			// misses they hold false and null.
			if (readDatabase(host.toLowerCase(), info) == false) {
                            if (readDatabase(ipAddress, info) == false) {
                                info.put("ERROR", "no database record found");
                            }
			} 
		} catch (SQLException sqle) {
			info.put("ERROR", sqle.toString());
		}
		return info;
	}

        /**
         * Returns true when a DEVICE row matches key. On a match or a miss it writes USABLE,
         * PROFILE, COMPONENTS, TILLNUMBER and STORECODE into info, with false or null on a miss.
         * On SQLException it logs, rethrows and writes none of them.
         */
        protected boolean readDatabase(String key, HashMap info) throws SQLException {
		boolean found = false;
		boolean usable = false;
		String code = null;
		BigDecimal profile = null;
		String tillNumber = null;
		String storeCode = null;
                Hashtable deviceProfileProperties = null;

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			log.logTrace("opening " + url + ",user=" + username);

			DatabaseManager.setDriver(dbname, url, driver);
			con = DatabaseManager.getConnection(url, username, password);
			con.setAutoCommit(false);

			// look up the device row
			stmt = con.prepareStatement(deviceSQL);
			stmt.setString(1, key);

            res = stmt.executeQuery();
            // Only the first matching device row is used.
            if (res.next()) {
                    found = true;
                    usable = res.getBoolean(1);
                    profile = res.getBigDecimal(2);
                    tillNumber = res.getString(3);
                    storeCode = res.getString(4);
                    // These are closed here before the variables are reused, so finally has only
                    // the last statement and result set left to close.
                    res.close();
                    stmt.close();

                    stmt = con.prepareStatement(personalitySQL);
                    stmt.setString(1, key);
                    res = stmt.executeQuery();
                    if (res.next()) {
                            code = res.getString(1);
                    }
                    res.close();
                    stmt.close();

                    // COMPONENTS stays null when the device has no profile; otherwise it is a
                    // table, possibly empty.
                    if (profile != null) {
                        log.logInfo("Found device profile: " + profile + " for the device.");
                        deviceProfileProperties = new Hashtable();
                        stmt = con.prepareStatement(componentsSQL);
                        stmt.setBigDecimal(1, profile);
                        res = stmt.executeQuery();
                        while (res.next()) {
                                int valcConst = res.getInt(1);
                                String name = res.getString(2);
                                String value = res.getString(3);
                                String compCode = res.getString(4);
                                if (log.isLogInfoEnabled()) {
                                    log.logInfo("Found component property: " + valcConst + " = " + name + " -> " + value + " for component " + compCode);
                                }
                                // The key is valcConst + "." + name, and for 13017 it also gets
                                // "." + compCode. So (5, "port") gives "5.port" and (13017,
                                // "port", "A1") gives "13017.port.A1", which keeps the same name
                                // on different components apart. A later row with the same key
                                // replaces an earlier one.
                                deviceProfileProperties.put(valcConst + "." + name + (valcConst==13017 ? "." + compCode : ""), value);
                        }
                    }
		}
        } catch (SQLException sqle) {
                log.logError("Error retreiving device personality/profile: " + key, sqle);
                throw sqle;
        } finally {
                if (res != null) {
                        res.close();
                }

                if (stmt != null) {
                        stmt.close();
                }

                if (con != null) {
                    // Commits only while autocommit is off, which also covers a failure before
                    // setAutoCommit ran.
                    if (!con.getAutoCommit()) {
                            con.commit();
                    }
                    con.close();
                }
        }

        // Boolean wrapper objects go into the map, so the serialized map carries Boolean values.
        info.put("USABLE", usable ? Boolean.TRUE : Boolean.FALSE);
        info.put("PROFILE", code);
        info.put("COMPONENTS", deviceProfileProperties);
        info.put("TILLNUMBER", tillNumber);
        info.put("STORECODE", storeCode);

        log.logTrace("Usable being returned as " + usable);
        log.logTrace("Profile being returned is " + code);
        log.logTrace("tillNumber being returned is: " + tillNumber);
        log.logTrace("storeCode being returned is: " + storeCode);

        return found;
    }
}
