/*
 * Checks NFCTrans against a shadowed tag whose memory is the blocks field; each test starts
 * connected because connect() runs first and leaves the NfcV in NFCTrans's shared static state.
 */
package com.milania.nfc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NFCTransTest {
	/**
	 * Three 4-byte blocks; JUnit builds a new instance per test, so the write in
	 * transDataCopiesAndLogsTheAnswer does not carry over.
	 */
	byte[] blocks = { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12 };

	@Before
	public void connect() {
		assertEquals(NFCTrans.RET_SUCCESS, NFCTrans.ISO15693_Process(ShadowNfcV.tag(blocks, 5), null));
	}

	@Test
	public void tagInfoSetsABitPerTechnology() {
		// Three technologies give three set bits in 0x89.
		assertEquals((byte) 0x89, NFCTrans.TagInfo(ShadowNfcV.tag(blocks, 1, 5, 9)));
	}

	@Test
	public void processConnectsOnlyToNfcV() {
		assertTrue(NFCTrans.m_nfcV.isConnected());
		// Technology 1 alone offers no NfcV, so connecting fails.
		assertEquals(NFCTrans.RET_ERR_CONNECT, NFCTrans.ISO15693_Process(ShadowNfcV.tag(blocks, 1), null));
	}

	@Test
	public void readSingleBlock() {
		assertArrayEquals(new byte[] { 0, 5, 6, 7, 8 }, NFCTrans.SendReadSingleBlockCommand((byte) 1));
		// Block 3 would start at byte 12, past the 12-byte memory, so the tag answers error 0x10.
		assertArrayEquals(new byte[] { 1, 0x10 }, NFCTrans.SendReadSingleBlockCommand((byte) 3));
		ShadowNfcV.memory = null;
		// With no tag the transceive throws TagLostException, and the call yields the single byte
		// 1.
		assertArrayEquals(new byte[] { 1 }, NFCTrans.SendReadSingleBlockCommand((byte) 1));
	}

	@Test
	public void readMultipleBlocksFromAddress() {
		assertArrayEquals(new byte[] { 0, 5, 6, 7, 8, 9, 10, 11, 12 },
				NFCTrans.SendReadMultipleBlockCommandCustom((byte) 1, (byte) 2));
		ShadowNfcV.memory = null;
		assertArrayEquals(new byte[] { 1 }, NFCTrans.SendReadMultipleBlockCommandCustom((byte) 1, (byte) 2));
	}

	@Test
	public void transDataCopiesAndLogsTheAnswer() {
		byte[] result = new byte[5];
		assertEquals(1, NFCTrans.ISO15693_TransData(NFCTrans.LOG_DISPLAY, new byte[] { 2, 0x21, 0, 7, 7, 7, 7 }, result));
		assertEquals(5, NFCTrans.ISO15693_TransData(NFCTrans.LOG_DISPLAY, new byte[] { 2, 0x20, 0 }, result));
		assertArrayEquals(new byte[] { 0, 7, 7, 7, 7 }, result);
		assertEquals("Recv Data : 0007070707", ShadowLog.getLogsForTag("sky").get(3).msg);
		ShadowNfcV.memory = null;
		assertEquals(0, NFCTrans.ISO15693_TransData(NFCTrans.LOG_NODISPLAY, new byte[] { 2, 0x20, 0 }, result));
	}

	@Test
	public void disConnectClosesTheNfcV() {
		NFCTrans.ISO15693_DisConnect();
		assertFalse(NFCTrans.m_nfcV.isConnected());
	}
}
