package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringJoiner;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jalderio.ae.biometrics.webcomponent.CaptureApplet;
import jalderio.jio.webcomponents.PublicDataReader;

/**
 * Stand-in for the browser with its Java plug-in: hosts the applet PublicDataReader in a window
 * with an AppletStub and an AppletContext, calls init() and start(), then runs page-script calls,
 * one a line ("Method arg1 arg2 ...", from the file named as the first argument or from stdin),
 * the way LiveConnect calls the applet's public methods, and prints each result (an array one
 * element a line). The applet parameters EncryptParameters and RelativeCertPath and the document
 * base (DocumentBase) are read from system properties of those names. "null" passes null, ""
 * passes an empty string.
 */
public final class Page implements AppletStub, AppletContext {
	private final PublicDataReader applet = new PublicDataReader();
	private final CaptureApplet captureApplet = new CaptureApplet();
	private final JFrame frame = new JFrame("Page stand-in");

	public Page() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			applet.setStub(this);
			frame.getContentPane().add(applet);
			frame.setSize(220, 240);
			applet.init();
			applet.start();
			frame.setVisible(true);
		});
	}

	public PublicDataReader getApplet() {
		return applet;
	}

	public JFrame getFrame() {
		return frame;
	}

	/** Runs one script line and gives what the page would print for it. */
	public String call(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		for (Method method : PublicDataReader.class.getMethods()) {
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
				Object[] args = new Object[words.length - 1];
				Class<?>[] types = method.getParameterTypes();
				for (int i = 0; i < args.length; i++) {
					args[i] = convert(words[i + 1], types[i]);
				}
				return print(method.invoke(applet, args));
			}
		}
		throw new NoSuchMethodException(line);
	}

	private static Object convert(String word, Class<?> type) throws Exception {
		if (word.equals("null")) {
			return null;
		}
		String value = word.equals("\"\"") ? "" : word;
		if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		if (type == int.class) {
			return Integer.parseInt(value);
		}
		return type == URL.class ? new URL(value) : value;
	}

	private static String print(Object result) {
		if (result != null && result.getClass().isArray()) {
			StringJoiner lines = new StringJoiner("\n");
			for (int i = 0; i < Array.getLength(result); i++) {
				lines.add(String.valueOf(Array.get(result, i)));
			}
			return lines.toString();
		}
		return String.valueOf(result);
	}

	public static void main(String[] args) throws Exception {
		Page page = new Page();
		Reader source = args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in);
		try (BufferedReader script = new BufferedReader(source)) {
			for (String line; (line = script.readLine()) != null;) {
				if (!line.isBlank()) {
					System.out.println(page.call(line));
				}
			}
		}
		if (!Boolean.getBoolean("keepOpen")) {
			System.exit(0);
		}
	}

	// AppletStub

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		try {
			return System.getProperty("DocumentBase") == null ? null : new URL(System.getProperty("DocumentBase"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public URL getCodeBase() {
		return getDocumentBase();
	}

	@Override
	public String getParameter(String name) {
		return System.getProperty(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(int width, int height) {
	}

	// AppletContext

	@Override
	public Applet getApplet(String name) {
		return "CaptureApplet".equals(name) ? captureApplet : null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(java.util.List.of(applet, captureApplet));
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public void showDocument(URL url) {
	}

	@Override
	public void showDocument(URL url, String target) {
	}

	@Override
	public void showStatus(String status) {
	}

	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
