/*
 * Loads the card security EF through the reader's public data and stores it in the reader's shared
 * cardData field. It returns an empty string on success and an error string otherwise.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;

final class InitializeReaderAction implements PrivilegedAction
{
	private PublicDataReader reader;
	
	InitializeReaderAction(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String initializeReader(){
		try {
			// This case returns a plain message, not a numeric code like the other failure paths.
			if(reader.readerHandle==null)
				return "Applet not initialized properly.";	
			reader.cardData = reader.readerHandle.getPublicData().loadCardSecurityEf();
			if (reader.cardData != null) {			
				return "";	
			}
			// A null load counts as a retrieval error even though no exception was thrown.
			return ""+ExceptionCodes.E_ERROR_RETRIEVING_PUBLIC_DATA;	
		} catch (StatusException e) {
			e.printStackTrace();
			return e.getErrorCode() + "";
		}catch(Exception ex){
			ex.printStackTrace();
			return ""+ExceptionCodes.E_ERROR_RETRIEVING_PUBLIC_DATA;
		}
	}
	
	@Override
	public final Object run() {
		return initializeReader();
	}
}
