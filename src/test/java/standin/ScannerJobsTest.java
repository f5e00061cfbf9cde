package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

import jalderio.ae.biometrics.CaptureHelperJNI;

/** The fingerprint jobs, with the scanner stand-in and the card and VG stand-ins. */
public class ScannerJobsTest {
	private static final String FINGER = "stubs/card/finger.pgm", OTHER = "stubs/card/other.pgm";

	@After
	public void restore() throws Exception {
		System.clearProperty("scanner.image");
		System.clearProperty("scanner.template");
		Hosts.remove();
	}

	private static String start(String version) throws Exception {
		String url = Hosts.vg().url();
		Hosts.insert("version=" + version);
		Hosts.call("Initialize");
		return url;
	}

	@Test
	public void biometricAuthenticationMatchesTheCapturedFinger() throws Exception {
		for (String version : new String[] { "1", "2" }) {
			String url = start(version);
			System.setProperty("scanner.image", FINGER);
			assertEquals("Success;FingerIndex=6", Hosts.call("BiometricAuthentication " + url + " 6"));
			System.setProperty("scanner.image", OTHER);
			assertEquals("failed", Hosts.call("BiometricAuthentication " + url + " 6"));
		}
		// With the ciphered PIN counter at zero Card answers 6983, so even the accepted finger
		// gives -40.
		Hosts.insert().cipheredPinTries = 0;
		Hosts.call("Initialize");
		System.setProperty("scanner.image", FINGER);
		assertEquals("-40", Hosts.call("BiometricAuthentication " + Hosts.vg().url() + " 1"));
		System.clearProperty("scanner.image");
		// No scanner image at all gives -65.
		assertEquals("-65", Hosts.call("BiometricAuthentication " + Hosts.vg().url() + " 1"));
	}

	@Test
	public void pinResetWithTheFingerSetsTheNewPin() throws Exception {
		String url = start("2");
		assertEquals("-100", Hosts.call("PinReset " + url + " \"\" 1"));
		System.setProperty("scanner.image", OTHER);
		assertEquals("-1002", Hosts.call("PinReset " + url + " 5678 1"));
		System.setProperty("scanner.image", FINGER);
		assertEquals("0", Hosts.call("PinReset " + url + " 5678 1"));
		// After the reset the old PIN 1234 is wrong and 5678 works.
		assertEquals("-356", Hosts.call("PKIAuthenticate " + url + " 1234"));
		assertEquals("Success;UserIDN=784197512345671", Hosts.call("PKIAuthenticate " + url + " 5678"));
	}

	@Test
	public void scannerCheckPrintsImageAndTemplateSizes() throws Exception {
		System.setProperty("scanner.image", FINGER);
		System.setProperty("scanner.template", "stubs/card/finger.tpl");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			CaptureHelperJNI.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// Lines starting with a lower-case letter are dropped, leaving only the two sizes.
		assertEquals("4096\n120\n", out.toString().replaceAll("(?m)^[a-z].*\n", ""));
		// /proc/self/maps lists what this process has mapped, so this check runs on Linux only.
		assertTrue("every vendor library is loaded", Files.readString(Path.of("/proc/self/maps")).contains("MORPHO_SDK_IMAGE.dll"));
	}
}
