package jalderio.jio.applications;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.jio.utils.CertificateUtils;
import lombok.SneakyThrows;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * The card applications implementation mostly use this class.
 * 
 *         This class controls every read method on the applications for instance
 *         the readAll(), readBytes(), and it contains a method to transmit an
 *         APDU to the Javacard: transmitApdu
 */
public class CardApplication {
	
	/**
	 * card
	 */
	protected Card card;
	
	/**
	 * transmitApdu
	 * 
	 * @param apduCmd a byte array
	 * @return a ResponseAPDU
	 */
	@SneakyThrows
	protected final ResponseAPDU transmitApdu(byte[] apduCmd) {
        ResponseAPDU response;
		// A CardException from the channel is rethrown as StatusException E_CARD_TRANSMIT_FAILED, and
		// @SneakyThrows lets that pass without a throws clause.
		try {
			response = card.getBasicChannel().transmit(new CommandAPDU(apduCmd));
		} catch (CardException e) {
			throw new StatusException(ExceptionCodes.E_CARD_TRANSMIT_FAILED);
		}
        return response;
    }

	/**
	 * selectApplet
	 * 
	 * @param appIndex a byte
	 * @return a boolean
	 */
	protected final boolean selectApplet(byte appIndex) {
        final byte[] selectCmd = new byte[] { (byte) 0x00,(byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x0C, (byte) 0xA0, (byte) 0x00 , 
                                              (byte) 0x00 , (byte) 0x02 , (byte) 0x43, (byte) 0x00 , (byte) 0x13 , (byte) 0x00 , (byte) 0x00 , 
                                              (byte) 0x00 , (byte) 0x01 , (byte) 0x01 };
              
        // Cloned so the template is never altered. The 5 header bytes plus Lc 0x0C (12 data bytes)
        // make 17, so index 16 is the last data byte and appIndex replaces it.
        byte[] apduCmd                     = selectCmd.clone();
               apduCmd[16]                 = appIndex;
        
        ResponseAPDU response = transmitApdu(apduCmd);
        
        // Only 90 00 counts as selected; every other status word, 61xx included, gives false.
        if (response.getSW1() == 0x90 && response.getSW2() == 0x00)
        	return true;
        else
        	return false;
	}

	/**
	 * selectFile
	 * 
	 * @param MF_DFValue a byte
	 * @param fileIDValue a byte
	 * @return a boolean
	 */
	protected final boolean selectFile(byte MF_DFValue, byte fileIDValue) {
        // Lc 0x02 covers exactly the two ID bytes, MF_DFValue first and then fileIDValue.
        final byte selectFileCmd[]     = new byte[] { (byte) 0x00,(byte) 0xA4, (byte) 0x00,(byte) 0x00, (byte) 0x02, MF_DFValue, fileIDValue};
        ResponseAPDU response          = transmitApdu(selectFileCmd);
        
        if (response.getSW1() == 0x90 && response.getSW2() == 0x00)
        	return true;
        else
        	return false;
	}


	/**
	 * getResponseData
	 * 
	 * @param response a ResponseAPDU
	 * @return a byte array
	 */
	protected static byte[] getResponseData(ResponseAPDU response) {
        byte[] res                 = response.getBytes();
        // Drops the trailing SW1 SW2, so a 255-byte response yields 253 data bytes.
        byte[] responseData        = new byte[res.length - 2];
        
        for (int index = 0; index < responseData.length; ++index){
        	responseData[index]  = res[index];}
        
        return responseData;
	}

	/**
	 * readAll
	 * 
	 * @return a byte array
	 */
	protected final byte[] readAll() {
		int offset           = 0;
        byte[] fieldData     = null;
        byte[] readByteCmd   = null;
		byte[] fieldDataBuff = null;
        ResponseAPDU resp    = null;
        int contSize;
        
        // The offset is split into P1 (high byte) and P2 (low byte); offset 506 is sent as 0x01,
        // 0xFA.
        final int parEnd = 0xFD;   //253 bytes per read

        while (true) {

            //Send the readbinary command reading from the current offset
            readByteCmd = new byte[] {(byte) 0x00, (byte)0xB0, (byte)(offset>>8), (byte)(offset), (byte) parEnd};

            //Recieve the response
            resp = transmitApdu(readByteCmd);
            // Reset each pass so that any status not handled below ends the whole read with null.
            fieldData = null;

            //if response is OK then the data are copied
            if(resp.getSW1() == 0x90 && resp.getSW2() == 0x00){
            	fieldData = getResponseData(resp);
            }

            //if has more bytes to read
            else if (resp.getSW1() == 0x61){
            	// 61xx data is kept as it came; no GET RESPONSE is issued for the rest.
            	fieldData = getResponseData(resp);
            }

            //wrong length: read again with the length given by the card
            else if (resp.getSW1() == 0x6C){

                    // SW2 masked to 0..255 is the length the card will accept; the retry uses the
                    // same offset.
                    contSize = (resp.getSW2() & 0x00FF);
                    readByteCmd = new byte[]{(byte) 0x00, (byte)0xB0, (byte)(offset>>8), (byte)(offset), (byte) contSize};
                    resp = transmitApdu(readByteCmd);

                    //if response is OK then the data are copied
                    if(resp.getSW1() == 0x90 && resp.getSW2() == 0x00)
                    	fieldData = getResponseData(resp);
            }

            //a failed read discards what was read so far
            if (fieldData == null)
                return null;

            // Chunks are appended in offset order.
            fieldDataBuff = CertificateUtils.concatBytes(fieldDataBuff, fieldData);

            //a short read means the end of the file
            if (fieldData.length < parEnd)
                return fieldDataBuff;

            offset += parEnd;
        }
	}

	/**
	 * readBytes
	 * 
	 * @param noBytesToRead an integer
	 * @return a byte array
	 */
	protected final byte[] readBytes(int noBytesToRead) {

        int offset                = 0;
        byte[] fieldData          = null;
        byte[] readByteCmd        = null;
        byte[] fieldDataBuff      = null;
        ResponseAPDU resp         = null;
        final int MAX_BYTES_AT_ONCE =  253;
        // Only the last chunk shrinks to the remainder: 600 bytes are read as 253, 253 and 94.
        int noBytesToReadAtOnce     = MAX_BYTES_AT_ONCE;
    
        //Loop while reading the previously remained off
        int contSize;
        // A count of zero or less skips the loop and returns null.
        for(offset = 0; offset < noBytesToRead; offset += MAX_BYTES_AT_ONCE){

            //if the remain buffer to be read is less than 253 then only read the remain
            if(noBytesToRead - offset < MAX_BYTES_AT_ONCE)
                noBytesToReadAtOnce = noBytesToRead - offset;

           readByteCmd = new byte[]{(byte) 0x00, (byte)0xB0, (byte)(offset>>8), (byte)(offset), (byte) noBytesToReadAtOnce};

            //Recieve the response
            resp = transmitApdu(readByteCmd);
            fieldData = null;

            //if response is OK then the data are copied
            if(resp.getSW1() == 0x90 && resp.getSW2() == 0x00)
                fieldData = getResponseData(resp);

            else if (resp.getSW1() == 0x6C)
            {
            	
                // Retry at the same offset with the length the card reported in SW2.
                contSize = (resp.getSW2() & 0x00FF);
               readByteCmd = new byte[]{(byte) 0x00, (byte)0xB0, (byte)(offset>>8), (byte)(offset), (byte)contSize};
                resp = transmitApdu(readByteCmd);

                //if response is OK then the data are copied
                if(resp.getSW1() == 0x90 && resp.getSW2() == 0x00)
                    fieldData = getResponseData(resp);
            }

            //a failed read discards what was read so far
            if (fieldData == null)
                return null;

            //append the chunk
            fieldDataBuff = CertificateUtils.concatBytes(fieldDataBuff, fieldData);

        }

        return fieldDataBuff;
    }


}
