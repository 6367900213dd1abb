/*
 * A Swing tool that opens a small window, minimized at first, where a name typed as a resource
 * path, a dotted class name or a short support object name is resolved against this class's class
 * loader and its URL is shown. A successful find stores the name and URL in the frame, and the
 * Show and Save As buttons read them: Show opens plain files in a configured external editor or in
 * a built-in text or image window, and Save As copies the resource's bytes to a chosen file. The
 * static engine set by initialize turns dot-free names into support object class names. A nested
 * helper can also list resources by exact name or by a wildcard scan of the class path.
 */
package uk.co.calvanex.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.util.config.Bitmap;

public class ResourceLocator extends BasicApplet implements IInitialize {

	/**
	 * Prefix of the sample text placed in the resource field; findResource strips it, so pressing
	 * Find on the untouched field searches the sample path itself.
	 */
	private static final String EXAMPLE = "Example: ";

	private static ResourceLocatorHelper resourceLocatorHelper = new ResourceLocatorHelper();

	/**
	 * Shared by every instance and stays null until initialize runs; findResource uses it only for
	 * names without a dot.
	 */
	private static IPosEngine posEngine = null;
	
	/**
	 * Command line of an external editor, split on whitespace, with the file path appended as the
	 * last argument; null keeps text in the built-in viewer.
	 */
	protected String editorPath = null;

	/**
	 * The frame is built and shown as soon as the object exists, so main needs nothing more;
	 * DO_NOTHING_ON_CLOSE makes the title bar close button do nothing.
	 */
	public ResourceLocator() {
		JFrame frame = new ResourceLocatorFrame();
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Place at bottom left of the screen, size 680 x 140
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: on a 1080-pixel-high screen the frame sits at y 920 and ends at 1060.
		frame.setBounds(0,dim.height-160, 680, 140);
		frame.setTitle("Resource Locator");
		frame.setState(Frame.ICONIFIED);
		frame.setResizable(false);
		frame.setVisible(true);
	}
	
	public void initialize(IPosEngine posEngine) throws Exception {
		ResourceLocator.posEngine = posEngine;
	}
	
	public static void main(String[] args) {
		new ResourceLocator();
	}

	class ResourceLocatorFrame extends JFrame {
		JTextField resource;
		JTextField location;
		JButton buttonFind;
		JButton buttonClear;
		JButton buttonSave;
		JButton buttonShow;
		/**
		 * Set together by findResource and cleared together on a miss or by Clear; Show and Save
		 * As do nothing while the location is null.
		 */
		String recentlySearchedResource;
		URL recentlyFoundLocation;

		public ResourceLocatorFrame() {
			initializeGui();
		}

		private void initializeGuiWithLayoutManager() {
			getContentPane().setLayout(new BorderLayout());

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			JPanel panelTop = new JPanel();
			panelTop.setLayout(new BorderLayout());
			JPanel panelResource = new JPanel();
			panelResource.setLayout(new BorderLayout());
			JPanel panelLocation = new JPanel();
			panelLocation.setLayout(new BorderLayout());

			// Top panel content
			JLabel labelResource = new JLabel("Resource:");
			panelResource.add(labelResource, BorderLayout.WEST);
			resource = new JTextField(EXAMPLE + "/format/EJ/saleLayout.format");
			resource.setToolTipText("Enter resource name or Support Object name.");
			panelResource.add(resource, BorderLayout.CENTER);
			panelResource.add(getFindButton(), BorderLayout.EAST);
			
			JLabel labelLocation = new JLabel("Location:");
			panelLocation.add(labelLocation, BorderLayout.WEST);
			location = new JTextField();
			panelLocation.add(location, BorderLayout.CENTER);
			panelLocation.add(getSaveButton(), BorderLayout.EAST);

			panelTop.add(panelResource, BorderLayout.NORTH);
			panelTop.add(panelLocation, BorderLayout.SOUTH);
			panel.add(panelTop, BorderLayout.SOUTH);
			getContentPane().add(panel, BorderLayout.CENTER);
		}
		
		/**
		 * With a null layout every component needs explicit bounds; the buttons get theirs inside
		 * their getters, giving a resource row at y 30 and a location row at y 70.
		 */
		private void initializeGui() {
			getContentPane().setLayout(null);
			
			// Resource row
			JLabel jl = new JLabel("Resource:");
			jl.setBounds(10, 30, 60, 30);
			getContentPane().add(jl);
			resource = new JTextField(EXAMPLE + "/format/EJ/saleLayout.format");
			resource.setToolTipText("Enter resource name or Support Object name.");
			resource.setBounds(70, 30, 400, 30);
			// Enter in the resource field runs the same lookup as the Find button.
			resource.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						findResource();
					}
				}
			});
			getContentPane().add(resource);
			getContentPane().add(getFindButton());
			getContentPane().add(getClearButton());
			
			// Location row
			JLabel jl2 = new JLabel("Location:");
			jl2.setBounds(10, 70, 60, 30);
			getContentPane().add(jl2);
			location = new JTextField();
			location.setBounds(70, 70, 400, 30);
			getContentPane().add(location);
			getContentPane().add(getSaveButton());
			getContentPane().add(getShowButton());
		}
		
		/**
		 * Each button getter creates its button once, so repeated calls return the same button
		 * with one listener attached.
		 */
		private JButton getFindButton() {
			if (buttonFind == null) {
				buttonFind = new JButton("Find");
				buttonFind.setBounds(480, 30, 80, 30);
				buttonFind.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						findResource();
					}
				});
			}
			return buttonFind;
		}
		
		private JButton getShowButton() {
			if (buttonShow == null) {
				buttonShow = new JButton("Show");
				buttonShow.setBounds(480, 70, 80, 30);
				buttonShow.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						displayResource();
					}
				});
			}
			return buttonShow;
		}
		
		private JButton getClearButton() {
			if (buttonClear == null) {
				buttonClear = new JButton("Clear");
				buttonClear.setBounds(570, 30, 80, 30);
				buttonClear.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Clearing the stored name and URL disables Show and Save As until the
						// next successful find.
						resource.setText("");
						location.setText("");
						recentlySearchedResource = null;
						recentlyFoundLocation = null;
					}
				});
			}
			return buttonClear;
		}
		
		private JButton getSaveButton() {
			if (buttonSave == null) {
				buttonSave = new JButton("Save As");
				buttonSave.setBounds(570, 70, 80, 30);
				buttonSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveResource();
					}
				});
			}
			return buttonSave;
		}

		/**
		 * Turns a dotted name into a path: everything before the last dot has dots replaced by
		 * slashes, the last dot and suffix stay, and a leading slash is added if missing. Example:
		 * "a.b.Trader.class" becomes "/a/b/Trader.class"; "/format/EJ/saleLayout.format" is
		 * unchanged; a name with no dot only gains the slash; null is returned as is.
		 */
		private String prepareResourceName(String resourceName) {
			if (resourceName != null) {
				// Allow to specify full qualified class name
				StringBuffer sb = new StringBuffer();
				// Add slash at the beginning of string, if missing
				if (!resourceName.startsWith("/"))
					sb.append("/");
				int lastDot = resourceName.lastIndexOf(".");
				if (lastDot >= 0) {
					sb.append(resourceName.substring(0, lastDot).replace('.', '/'));
					sb.append(resourceName.substring(lastDot));
				}
				else
					sb.append(resourceName);
				return sb.toString();
			}
			return resourceName;
		}
		
		/**
		 * Tries up to four spellings in order, each built from the previous one: the name as
		 * given, the prepared path, the prepared path under /graphics, then the prepared path plus
		 * ".class". Example: "a.b.Trader" first becomes "/a/b.Trader", then "/a/b.Trader.class" is
		 * prepared into "/a/b/Trader.class". Names without a leading slash in the first attempt
		 * resolve relative to this class's package, as Class.getResource does.
		 */
		private URL findResource(String classToFind) {
			URL loc = this.getClass().getResource(classToFind);
			if (loc == null) {
				// Try the name as a dotted, package qualified name
				classToFind = prepareResourceName(classToFind);
				loc = this.getClass().getResource(classToFind);
			}
			if (loc == null) {
				// Try below the graphics folder
				String graphicsName = "/graphics" + classToFind;
				if ((loc = this.getClass().getResource(graphicsName)) != null)
					classToFind = graphicsName;
			}
			if (loc == null && !classToFind.toLowerCase().endsWith(".class")) {
				// Try the name as a class
				classToFind = prepareResourceName(classToFind + ".class");
				loc = this.getClass().getResource(classToFind);
			}
			
			if (loc != null) {
				// On success the resource field is rewritten to the spelling that matched, so the
				// user sees the resolved path.
				resource.setText(classToFind);
				location.setText(loc.toString());
				recentlySearchedResource = classToFind;
				recentlyFoundLocation = loc;
			} else {
				location.setText("Not found!");
				recentlySearchedResource = null;
				recentlyFoundLocation = null;
			}
			return loc;
		}
		
		/**
		 * A dot-free name such as "Trader" is first offered to the engine; if it yields an object,
		 * that object's class name is searched instead. Any exception, including one from a null
		 * engine before initialize, is swallowed and the name is searched as typed.
		 */
		public void findResource() {
			String classToFind = resource.getText();
			if (classToFind.startsWith(EXAMPLE))
				classToFind = classToFind.substring(EXAMPLE.length());
			if (classToFind.indexOf('.') < 0) {
				// Find the Support Object, name can be specified such as 'Trader'
				try {
					Object supportObject = posEngine.getSupportObject(classToFind);
					if (supportObject != null)
						classToFind = supportObject.getClass().getName();
				} catch (Exception ignore) {
				}
			}
			findResource(classToFind);
		}
		
		private void displayResource() {
			if (recentlyFoundLocation != null) {
				// The choice uses the lower-cased file part of the URL, so "LOGO.PNG" opens in the
				// image window and every other suffix opens as text.
				String name = recentlyFoundLocation.getFile().toLowerCase();
				if (name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp"))
					displayImage(recentlyFoundLocation);
				else
					displayText(recentlyFoundLocation);
			}
		}

		private void displayText(URL location) {
			if (location != null) {
				if (getEditorPath() != null) {
					// System editor configured
					try {
						String filename = location.toExternalForm();
						// Only plain files go to the external editor; "file:/C:/x.txt" becomes
						// the local path "C:\x.txt". Other URLs, such as jar entries, fall through to the
						// built-in viewer.
						if (filename.startsWith("file:/")) {
							filename = new File(location.toURI()).getPath();
							// Example: an editor path "edit -n" and file "C:\x.txt" give the
							// command "edit", "-n", "C:\x.txt"; a path containing spaces is split
							// into several tokens.
							StringTokenizer st = new StringTokenizer(editorPath);
							String[] command = new String[st.countTokens() + 1];
							for (int i = 0; st.hasMoreTokens(); i++)
								command[i] = st.nextToken();
							command[command.length - 1] = filename;
							// exec returns once the process has started, so only a failure to
							// start reaches the fallback below.
							Runtime.getRuntime().exec(command);
							// Return only if execute was successful
							return;
						}
					} catch (Exception e) {
						// The exception is printed and control falls through to the built-in
						// viewer.
						e.printStackTrace();
					}
				}
				
				// If no system editor configured, the resource is not a plain file or the editor failed, show it here
				EditFrame frame = new EditFrame(location.getFile());
				try {
					frame.showFile(location);
				} catch (IOException e) {
					// A read error is shown inside the viewer instead of being passed to the
					// caller.
					frame.showString("Error reading resource: " + e);
				}
				frame.setBounds(20, 20, 600, 400);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setVisible(true);
			}
		}
		
		private void displayImage(URL location) {
			if (location != null) {
				ImageFrame frame = new ImageFrame(location.getFile());
				try {
					frame.showFile(recentlyFoundLocation);
				} catch (IOException ignore) {}
				frame.setBounds(20, 20, 600, 400);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				// pack replaces the 600 by 400 size with the preferred size of the image button
				// and keeps the position at 20, 20.
				frame.pack();
				frame.setVisible(true);
			}
		}

		private void saveResource() {
			if (recentlyFoundLocation != null) {
				JFileChooser fileChooser = new JFileChooser();
				// Proposes the resource's own file name, relative to the working directory.
				String path = recentlyFoundLocation.getPath();
				File f = new File(".", path.substring(path.lastIndexOf('/') + 1));
				fileChooser.setSelectedFile(f);
				
				if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					File selectedFile = fileChooser.getSelectedFile();
					if (selectedFile != null) {
						try {
							// copyFile closes this stream in its finally block, on success and on
							// failure.
							InputStream in = recentlyFoundLocation.openStream();
							copyFile(in, selectedFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Exact mode asks the system class loader by name; otherwise each class path entry is scanned
	 * and paths are compared with matchPattern.
	 */
	protected static class ResourceLocatorHelper {
		protected boolean exactMatch = true;

		public void setExactMatch(boolean b) {
			this.exactMatch = b;
		}

		/**
		 * Pattern and resource are compared in lower case; the pattern is split on '*', '/' and
		 * '\', and each piece must appear in order, each search starting where the previous piece
		 * began. Example: "format*sale" against "/format/EJ/saleLayout.format" finds "format" at 1
		 * and "sale" at 11, so it matches; a pattern made only of separators has no pieces and
		 * never matches.
		 */
		protected boolean matchPattern(String resource, String pattern) {
			StringTokenizer tok = new StringTokenizer(pattern.toLowerCase(),
					"*/\\");
			int index = 0;
			int match = 0;
			resource = resource.toLowerCase();
			while (tok.hasMoreTokens()) {
				index = resource.indexOf(tok.nextToken(), index);
				if (index < 0)
					return false;
				match++;
			}
			return (match > 0);
		}

		/**
		 * Walks the directory tree recursively; basePath is cut from each absolute path so the
		 * pattern only sees the part relative to the class path entry. Matches are stored as
		 * "file:" plus separator plus the absolute path.
		 */
		protected void locateResourceInDirectory(Vector v, String pattern,
				String basePath, File f) {
			if (f != null && f.exists()) {
				if (f.isDirectory()) {
					String[] filenames = f.list();
					for (int i = 0; i < filenames.length; i++)
						locateResourceInDirectory(v, pattern, basePath, new File(
								f, filenames[i]));
				} else {
					String entryName = f.getAbsolutePath();
					if (matchPattern(entryName.substring(basePath.length()),
							pattern))
						v.addElement("file:" + File.separator + entryName);
				}
			}
		}

		/**
		 * Every zip entry name is tested, and matches are stored as "jar:file:" plus the archive's
		 * absolute path, "!" and the entry name; an unreadable or invalid archive adds nothing.
		 */
		protected void locateResourceInJarchive(Vector v, String pattern, File f) {
			try {
				ZipFile zf = new ZipFile(f);
				String jarName = "jar:file:" + File.separator
						+ f.getAbsolutePath();
				for (Enumeration e = zf.entries(); e.hasMoreElements();) {
					String entryName = ((ZipEntry) e.nextElement()).getName();
					if (matchPattern(entryName, pattern))
						v.addElement(jarName + "!" + File.separator + entryName);
				}
				zf.close();
			} catch (IOException exc) {
			} // jar not found, or invalid zip
		}

		/**
		 * Collects every URL the system class loader reports for that exact name, possibly one per
		 * class path entry; an IOException leaves the vector with whatever was gathered before it.
		 */
		protected Vector locateResourcesExact(String name) {
			Vector v = new Vector();
			try {
				Enumeration e = ClassLoader.getSystemClassLoader().getResources(
						name);
				while (e.hasMoreElements())
					v.addElement(e.nextElement().toString());
			} catch (IOException e) {
			}
			return v;
		}

		/**
		 * Entries of java.class.path that do not exist are skipped; any entry that exists and is
		 * not a directory is opened as a zip archive.
		 */
		protected Vector locateResources(String name) {
			if (this.exactMatch)
				return locateResourcesExact(name);
			
			Vector v = new Vector();
			StringTokenizer tok = new StringTokenizer(System
					.getProperty("java.class.path"), File.pathSeparator);
			while (tok.hasMoreTokens()) {
				File f = new File(tok.nextToken());
				if (f.exists()) {
					if (f.isDirectory())
						locateResourceInDirectory(v, name, f.getAbsolutePath(), f);
					else
						locateResourceInJarchive(v, name, f);
				}
			}
			return v;
		}
	}

	/**
	 * Delegates to the stream version and closes the file stream even if the copy fails.
	 */
	protected static void copyFile(File inputFile, File outputFile) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inputFile);
			copyFile(fis, outputFile);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
					// Ignore this
				}
			}
		}
	}

	/**
	 * Creates missing parent directories, then copies one byte at a time until end of stream; it
	 * closes both the output and the given input, so the caller hands over the stream.
	 */
	protected static void copyFile(InputStream in, File outputFile)
			throws IOException {
		// Create the parent directories
		outputFile.getParentFile().mkdirs();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);
			int b = 0;
			while ((b = in.read()) != -1) {
				fos.write(b);
			}
			fos.flush();
		} finally {
			if (fos != null)
				fos.close();
			if (in != null)
				in.close();
		}
	}

	public class EditFrame extends JFrame {
		JEditorPane editorPane = null;
		
		public EditFrame(String title) {
			super(title);
			initialize();
		}

		private void initialize() {
			JScrollPane scrollPane = new JScrollPane();
			editorPane = new JEditorPane();
			scrollPane.setViewportView(editorPane);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(scrollPane, BorderLayout.CENTER);
		}
		
		/**
		 * Wraps the URL stream in a buffer for the byte-by-byte read and closes the underlying
		 * stream afterwards.
		 */
		public void showFile(URL url) throws IOException {
			InputStream is = null;
			try {
				is = url.openStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				showFile(bis);
			} finally {
				if (is != null)
					is.close();
			}
		}

		/**
		 * Each byte becomes one char of the same value, so byte 0xE9 shows as 'é' and a two-byte
		 * UTF-8 sequence shows as two separate characters; the stream is read to its end but not
		 * closed here.
		 */
		public void showFile(InputStream in) throws IOException {
			StringBuffer sb = new StringBuffer();
			int c;
			while ((c = in.read()) != -1)
				sb.append((char)c);
			showString(sb.toString());
		}

		public void showString(String s) {
			editorPane.setText(s);
			// Moving the caret to 0 scrolls the pane back to the start of the text.
			editorPane.setCaretPosition(0);
		}
	}

	public class ImageFrame extends JFrame {
		private JButton buttonImage = null;
		
		public ImageFrame(String title) {
			super(title);
			initialize();
		}

		private void initialize() {
			JScrollPane scrollPane = new JScrollPane();
			buttonImage = new JButton();
			// The image is shown as the icon of a button inside a scroll pane, so images larger
			// than the window can be scrolled.
			scrollPane.setViewportView(buttonImage);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(scrollPane, BorderLayout.CENTER);
		}
		
		public void showFile(URL url) throws IOException {
			// Load image
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			Bitmap bitmap = new Bitmap(image, this);
			// Replace icon
			buttonImage.setIcon(new ImageIcon(bitmap.getImage()));
		}
	}

	public String getEditorPath() {
		return editorPath;
	}

	public void setEditorPath(String editorPath) {
		this.editorPath = editorPath;
	}
}
