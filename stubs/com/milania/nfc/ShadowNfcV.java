// Stand-in for an ISO 15693 tag in the field: answers NfcV.transceive from a memory of 4-byte blocks.
package com.milania.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {
	/** The tag's blocks, 4 bytes each; null when no tag is in the field. */
	static byte[] memory;

	/** Puts a tag with these blocks and technologies (android.nfc.tech.TagTechnology numbers) in the field. */
	static Tag tag(byte[] blocks, int... techs) {
		memory = blocks;
		Bundle[] extras = new Bundle[techs.length];
		for (int i = 0; i < techs.length; i++)
			extras[i] = new Bundle();
		return Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, techs, extras, 0);
	}

	@Implementation
	protected byte[] transceive(byte[] cmd) throws TagLostException {
		if (memory == null)
			throw new TagLostException();
		if (cmd.length < 3 || cmd[1] != 0x20 && cmd[1] != 0x21)
			return new byte[] { 0x01, 0x01 }; // command not supported
		int at = (cmd[2] & 0xff) * 4;
		if (at + 4 > memory.length)
			return new byte[] { 0x01, 0x10 }; // block not available
		byte[] res = new byte[cmd[1] == 0x20 ? 5 : 1];
		if (cmd[1] == 0x20)
			System.arraycopy(memory, at, res, 1, 4);
		else
			System.arraycopy(cmd, 3, memory, at, 4);
		return res;
	}
}
