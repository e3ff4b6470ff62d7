/*
 * Drives NFCTrans's static calls in sequence against a Robolectric-shadowed NfcV tag and prints
 * each result: technology info, connection through ISO15693_Process, block reads, a raw transceive
 * and disconnect.
 */
package com.milania.nfc;

import android.nfc.Tag;
import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's part: a tag in the field (the ShadowNfcV stand-in), then each call in turn. */
@RunWith(RobolectricTestRunner.class)
public class NFCTransExample {
	@Test
	public void run() {
		// Sends Robolectric's captured log output to standard output so NFCTrans's log lines
		// appear among the prints.
		ShadowLog.stream = System.out;
		HexFormat hex = HexFormat.ofDelimiter(" ");
		Tag tag = ShadowNfcV.tag(new byte[] { 0x4D, 0x49, 0x4C, 0x41, 0x4E, 0x49, 0x41, 0x21, 0x15, 0x69, 0x3D, 0x00 }, 1, 5);
		System.out.printf("TagInfo: 0x%02X%n", NFCTrans.TagInfo(tag));
		System.out.println("ISO15693_Process: " + NFCTrans.ISO15693_Process(tag, null));
		System.out.println("Block 1: " + hex.formatHex(NFCTrans.SendReadSingleBlockCommand((byte) 1)));
		System.out.println("Blocks 0-2: " + hex.formatHex(NFCTrans.SendReadMultipleBlockCommandCustom((byte) 0, (byte) 3)));
		byte[] result = new byte[5];
		// Command byte 0x20 reads the block at index 2, so a 5-byte answer is a zero status byte
		// followed by that block's four bytes.
		int n = NFCTrans.ISO15693_TransData(NFCTrans.LOG_DISPLAY, new byte[] { 0x02, 0x20, 0x02 }, result);
		System.out.println("ISO15693_TransData: " + hex.formatHex(result, 0, n));
		NFCTrans.ISO15693_DisConnect();
		System.out.println("Connected after ISO15693_DisConnect: " + NFCTrans.m_nfcV.isConnected());
	}
}
