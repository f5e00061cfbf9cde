package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;
import java.security.cert.CertificateEncodingException;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

final class CallWithArgumentAction implements PrivilegedAction
{
	private PublicDataReader reader;
	private String sessionKey,encodedData, command,argument;
	
	CallWithArgumentAction(PublicDataReader reader, String sessionKey, String encodedData, String command, String argument){
		this.reader=reader;
		this.sessionKey=sessionKey;
		this.encodedData=encodedData;
		this.command=command;
		this.argument=argument;
	}
	
	private String callWithArgument(){
		byte[] incomingData;
		String response;	
		// service id 7; reset to 0 once the call is done
		SmServiceClient client=new SmServiceClient(sessionKey,reader.encryptParameters,7);
		client.setClientVersion(reader.getAppletVersion());
		try {
			incomingData=ByteUtils.decodeBase64(encodedData);	
			response = reader.readerHandle.getPki().encryptForCard(command, incomingData, argument, client);
			client.resetServiceId(0);
			client.closeContexts();
		} catch(CertificateEncodingException e) 
		{
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				return String.valueOf(e1.getErrorCode());
			}
			return ""+ExceptionCodes.E_VG_CERTIFICATE_INVALID;
		
		} 
		catch (StatusException e) {
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				return String.valueOf(e1.getErrorCode());
			}
			return String.valueOf(e.getErrorCode());				
		}
		return response;
	}

	@Override
	public final Object run() {
		return callWithArgument();
	}
}
