package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

final class TimedCallAction implements PrivilegedAction
{
	private PublicDataReader reader;
	private String sessionKey,encodedData, command;
	
	TimedCallAction(PublicDataReader reader, String sessionKey, String encodedData, String command){
		this.reader=reader;
		this.sessionKey=sessionKey;
		this.encodedData=encodedData;
		this.command=command;
	}
	
	private String timedCall(){
		byte[] incomingData;
		String response;
		// service id 6; reset to 0 once the call is done
		SmServiceClient client=new SmServiceClient(sessionKey,reader.encryptParameters,6);
		client.setClientVersion(reader.getAppletVersion());	
		try {
			if((incomingData=ByteUtils.decodeBase64(encodedData))==null){
				return ""+ExceptionCodes.INVALID_ARGUMENT_VALUE_EXCEPTION;
			}
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			response = reader.readerHandle.getPki().decryptData(command, incomingData, client);
			client.resetServiceId(0);
			client.closeContexts();			
			System.out.println("ET (ms) : "+System.currentTimeMillis());			
		} catch (StatusException e) {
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
		return timedCall();
	}
}
