package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

import java.security.PrivilegedAction;

final class PkiOperationTask implements PrivilegedAction {
	private PublicDataReader reader;
	private String sessionKey;
	private String encodedData;
    private String alias; 
    
	PkiOperationTask(PublicDataReader ref, String sessionKeyRef, String encodedDataRef, String aliasRef) {
		this.reader = ref;
		this.sessionKey = sessionKeyRef;
		this.encodedData = encodedDataRef;
		this.alias = aliasRef;
	}
	
	private String runPkiOperation() {
		// The service client is created with 5 for this operation.
		SmServiceClient smClient = new SmServiceClient(sessionKey, reader.encryptParameters, 5);
		smClient.setClientVersion(reader.getAppletVersion());
		try {
		      // encodedData must be Base64. It is decoded before signData runs under the given
		      // alias.
		      byte[] otherData = ByteUtils.decodeBase64(encodedData);
		      System.out.println("ST (ms) : "+System.currentTimeMillis());
		      String result = reader.readerHandle.getPki().signData(alias, otherData, smClient);
		      smClient.resetServiceId(0);
		      smClient.closeContexts();
		      System.out.println("ET (ms) : "+System.currentTimeMillis());
		      return result;
		} catch (StatusException ex) {
			// Cleanup runs before the error code is returned. A cleanup failure returns its own
			// code instead.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se) {
		    	return String.valueOf(se.getErrorCode());
		    }
			return String.valueOf(ex.getErrorCode());
		}    
	}
	
	public Object run() {
		return runPkiOperation();
	}
}
