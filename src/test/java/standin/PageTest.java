package standin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageTest {

	@Test
	public void getCAdESPadsInChunksOf200() throws Exception {
		assertEquals("#".repeat(200) + "\n" + "#".repeat(200) + "\n" + "#".repeat(50), new Page().call("GetCAdES 450"));
	}
}
