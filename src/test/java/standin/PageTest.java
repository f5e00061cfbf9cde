/*
 * Runs the applet with no card: GetCAdES 450 returns 450 characters in lines of 200, 200 and 50,
 * and main opens the applet as the first component of a visible JFrame titled 1.3.0 BS.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Test;

import jalderio.jio.webcomponents.PublicDataReader;

public class PageTest {

	@Test
	public void getCAdESPadsInChunksOf200() throws Exception {
		assertEquals("#".repeat(200) + "\n" + "#".repeat(200) + "\n" + "#".repeat(50), new Page().call("GetCAdES 450"));
	}

	@Test
	public void theAppletRunsAsAnApplicationInAWindow() {
		PublicDataReader.main(new String[0]);
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame.isVisible() && frame instanceof JFrame
				&& ((JFrame) frame).getContentPane().getComponent(0) instanceof PublicDataReader
				&& frame.getTitle().equals("1.3.0 BS")));
	}
}
