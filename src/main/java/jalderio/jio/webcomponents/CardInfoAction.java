/*
 * Reads the card version through the reader's card channel and returns it as text. If the reader
 * handle is missing or the channel reports a status error, it returns an error code as text
 * instead.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;

final class CardInfoAction implements PrivilegedAction
{
	private PublicDataReader reader;
	
	CardInfoAction(PublicDataReader reader){
		this.reader=reader;
	}

	private String readCardInfo(){
		// This is checked first because the version read goes through readerHandle.
		if(reader.readerHandle==null)
			return ""+ExceptionCodes.E_WEB_COMPONENT_NOT_INITIALIZED;
		try {			
			return reader.readerHandle.getCardChannel().fetchVersion()+"";
		} catch (StatusException e) {
			return e.getErrorCode()+"";
		}
	}
	
	@Override
	public final Object run() {
		return readCardInfo();
	}	
}
