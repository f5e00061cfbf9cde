/*
 * Builds a string of count '#' characters and returns it in 200-character pieces. For example,
 * count 450 gives 200, 200 and 50, and count 0 gives one empty piece.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

final class HashPaddingAction implements PrivilegedAction
{
	private int count;
	
	HashPaddingAction(PublicDataReader reader, int i){
		this.count=i;
	}
	
	@Override
	public final Object run() {
		StringBuffer pad=new StringBuffer();
		for(int i=0;i<count;i++){
			pad.append("#");
		}
		String pds=pad.toString();
		// split the padding into chunks of 200 characters
		String[] s=pds.split("(?<=\\G.{200})");
		System.out.println(s.length);
		return s;
	}
}
