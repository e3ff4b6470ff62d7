/*
 * Talks to ISO 15693 (NfcV) tags through Android's NFC API. TagInfo turns a tag's tech list into a
 * bitmask. ISO15693_Process connects and stores the handle in the static m_nfcV, which the block
 * reads, ISO15693_TransData and ISO15693_DisConnect all use, so a successful ISO15693_Process must
 * come first. Status is reported with the RET_ byte codes.
 */
package com.milania.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

public class NFCTrans {
	static final byte	RET_SUCCESS				= 0x00;	// 성공
	static final byte	RET_OTHER_CARD			= 0x01; // 다른Type의카드
	static final byte	RET_ERR_CONNECT			= 0x02; // 연결 에러
	static final byte	RET_ERR_TRANS			= 0x03; // 데이타 전송 에러
	static final byte	RET_ERR_PARAM			= 0x04; // Parameter 오류
	static final byte	RET_ERR_LOADKEY			= 0x05; // Key Loading 오류
	static final byte	RET_ERR_MASTERKEY		= 0x06; // Master Key 오류

	static final byte LOG_DISPLAY = 0x00;
	static final byte LOG_NODISPLAY = 0x01;

	/**
	 * Index j sets bit j of TagInfo's result; a tag listing NfcV and Ndef gives 0x08|0x20 = 0x28.
	 */
	static final String strTypeList[] = { "android.nfc.tech.NfcA",					// Mifare
										"android.nfc.tech.NfcB",					// ISO-14443
										"android.nfc.tech.NfcF",					// Felica	
										"android.nfc.tech.NfcV",					// ISO-15693
										"android.nfc.tech.IsoDep",					// ISO-14443
										"android.nfc.tech.Ndef",					// Ndef Format page
										"android.nfc.tech.MifareClassic",			// Mifare Classic
										"android.nfc.tech.MifareUltralight"			// Mifare Ultralight
	 };
	
	/**
	 * Shared connection; null before ISO15693_Process or when the tag has no NfcV tech.
	 */
	static NfcV m_nfcV;
	
	
	public static byte TagInfo( final Tag tag )
	{
		byte	bType	=	0x00;

		String techList[]	=	tag.getTechList();
		for ( int i=0; i<techList.length; i++) 
		{
			for ( int j=0 ; j<strTypeList.length; j++ )
			{
				if( techList[i].compareTo(strTypeList[j]) == 0 )
				{
					bType	|=	0x01<<j;
				}
			}
		}

		return bType;
	}
	
	public static byte  ISO15693_Process(Tag tag, String strMRZ) 
	{
		byte nState = RET_SUCCESS; 
		
		m_nfcV = null;
		// NfcV.get gives null for a tag without NfcV, reported as RET_ERR_CONNECT.
		m_nfcV = NfcV.get(tag);
		try {
			if(m_nfcV == null) {
				nState =  RET_ERR_CONNECT;
				return nState; 
			}
			m_nfcV.connect();
		if(m_nfcV.isConnected()==false) {
				nState =  RET_ERR_CONNECT;
				return nState; 
			}
		} catch (Exception e) {
			e.printStackTrace();
			nState =  RET_ERR_CONNECT;
			return nState; 
		}			
		
		return nState;
	}
	
	public static void ISO15693_DisConnect() {
		try {
			if(m_nfcV != null) 
				 m_nfcV.close();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}


	public static byte[] SendReadSingleBlockCommand(byte address) {

	    byte[] response;
	    int errorOccured=1;
	    response = new byte[]{1};
	    // ISO 15693 frame: flags 0x02, Read Single Block command 0x20, then the block number.
	    byte[] ReadSingleBlockFrame = new byte[]{0x02, 0x20, address};
	    // Hands back the tag's answer; an error flag in it is the caller's to see
	    while ( errorOccured!=0) 
	    {
	        try 
	        {
	            // The connection is closed and reopened before every attempt.
	            m_nfcV.close();
	            m_nfcV.connect();
	            response = m_nfcV.transceive(ReadSingleBlockFrame);	           
	            // Byte 0 of the answer is the response flags; 0x00 ends the loop, anything else is
	            // returned at once.
	            if (response[0] == 0x00) 
	            {
	                errorOccured = 0;
	            }
	            else return response;
	        } 
	        catch (Exception e) 
	        {
	            // The counter starts at 1, so the first exception makes it 2 and returns response,
	            // still the placeholder {1} when transceive threw.
	            errorOccured++;
	            Log.i("NFCCOmmand","SendReadSingleBlockCommand errorOccured here "+errorOccured);   
	            if (errorOccured == 2) 
	            {
	                Log.i("Exception", "Exception "+e.getMessage());
	                return response; 
	            }
	        }           
	    }   
	    return response;
	}	
	
	
	
	
	public static byte[] SendReadMultipleBlockCommandCustom(byte addressFrom, byte addressTo) 
	{
        // For addressTo = 3: 13 bytes; blocks addressFrom to addressFrom+2 land in [0..4], [5..8]
        // and [9..12]. Only the first block keeps its flag byte, and each block is taken as 4
        // bytes.
        int NbBytesToRead = addressTo*4 +1;
        byte[]FinalResponse =  new byte[NbBytesToRead];
        
        for(int i=0;i<=addressTo*4 - 4 ;i=i+4)
        {
            byte[]temp =  null;
            while (temp==null || temp[0]==1)
            {
            temp  =  SendReadSingleBlockCommand((byte) (addressFrom + i/4));
            // Because of this return, a failed read gives back the single-block answer or {1}
            // instead of the assembled array.
            if(temp[0]!=0x00) return temp;	// error flag or tag gone
            
            }
            if(i==0)
            {
                for(int j=0;j<=4;j++)
                    FinalResponse[j] = temp[j];

            }
            else
            {
                for(int j=1;j<=4;j++)
                    FinalResponse[i+j] = temp[j];

            }
        }
            
         return FinalResponse;	
	}	
	
	
	public static int ISO15693_TransData(byte bType, byte[] cmd, byte[] result) 
	{
		int nLen = 0;
		byte[] info = null;
		String resCmd =null;
		try
		{
			if(bType == LOG_DISPLAY) {
				resCmd = byteArrayToHex(cmd);
				Log.v("sky","TransData Data : "+resCmd);
			}
			
			// Sends on the existing connection without reconnecting.
			info = m_nfcV.transceive(cmd);
			
			if(bType == LOG_DISPLAY) {
				resCmd = byteArrayToHex(info);
				Log.v("sky","Recv Data : "+resCmd);
			}			
			
			if(info != null ){
				nLen = info.length;
				// result must hold info.length bytes; otherwise the exception is caught and 0 is
				// returned.
				System.arraycopy(info, 0, result, 0, nLen);
			}
			else
			{
				return 0;
			}
		}
		catch( Exception e )
		{
			// Any failure, including a null m_nfcV, yields 0, the same as no data.
			return 0;
		}
		
		return nLen;
	}
	
	//byte 배열을 Hex 문자열로 변환
	private static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			// The leading "0" pads one-digit values: 0x0A gives "00a"→"0a", 0xAB gives "0ab"→"ab".
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}
}
