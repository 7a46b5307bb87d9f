/*
 * Checks the inner message classes of RPCSLinkMessage. Body setters must copy strings into
 * fixed-size byte arrays, and readers must take big-endian ints and fixed-width fields from a
 * DataInputStream. The field helper builds each expected array: the text's bytes, zero-padded or
 * cut to the field size. The print methods are called only so that they run without error.
 */
package com.almero.app.rpcslinkclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RPCSLinkMessageTest {
    private final RPCSLinkMessage message = new RPCSLinkMessage();

    private static byte[] field(String text, int size) {
        // Arrays.copyOf pads with zeros or truncates, so "SN-1234" (7 bytes) in a 20-byte field
        // leaves 13 trailing zeros.
        return Arrays.copyOf(text.getBytes(), size);
    }

    @Test
    public void indicationBodyFillsTheFixedArraysAndLeavesZerosBehindAShortSerial() {
        RPCSLinkMessage.RPCSLinkIPIndMsg ip = message.new RPCSLinkIPIndMsg();
        ip.setRPCSLinkIPIndMsgHdr(7, 1, 40);
        ip.setRPCSLinkIPIndMsgBody((byte) '0', "SN-1234", "10.0.0.1");
        ip.printRPCSLinkIPIndMsg(ip);
        assertArrayEquals(field("SN-1234", 20), ip.serialNumber);
        assertArrayEquals(field("10.0.0.1", 16), ip.allocationIP);

        RPCSLinkMessage.RPCSLinkSwUpdateIndMsg sw = message.new RPCSLinkSwUpdateIndMsg();
        sw.setRPCSLinkSwUpdateIndHdr(8, 4, 56);
        // A 20-character serial exactly fills its 20-byte field, with no padding at all.
        sw.setRPCSLinkSwUpdateIndBody((byte) 1, "SERIAL-0000000000001", "2.0.1");
        sw.printRPCSLinkSwUpdateInd(sw);
        assertArrayEquals(field("SERIAL-0000000000001", 20), sw.serialNumber);
        assertArrayEquals(field("2.0.1", 32), sw.swVersion);
    }

    @Test
    public void sipConfigurationConfirmationIsReadFieldByFieldInOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: three ints (12 bytes), then nine fixed fields with a single port-number byte
        // written just before userName.
        out.writeInt(3);
        out.writeInt(0x0102);
        out.writeInt(177);
        String[] texts = {"pcscf.example", "10.1.2.3", "0004", "0031", "user01", "auth01", "secret", "0312345678", "ims.example"};
        int[] sizes = {16, 20, 4, 4, 20, 20, 32, 20, 40};
        for (int i = 0; i < texts.length; i++) {
            if (i == 4) out.writeByte('5');
            out.write(field(texts[i], sizes[i]));
        }
        // The body is 16+20+4+4+20+20+32+20+40 = 176 bytes plus the 1-byte port number, which
        // gives 177 (the value in msgLength); adding the 12-byte header gives 189.
        assertEquals(189, bytes.size());

        // The socket delivers the message in parts of at most 5 bytes.
        FilterInputStream inParts = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        RPCSLinkMessage.RPCSLinkSIPCnfCnfMsg sip = message.new RPCSLinkSIPCnfCnfMsg();
        assertTrue(sip.getRPCSLinkSIPCnfCnfMsg(sip, new DataInputStream(inParts)));
        sip.printRPCSLinkSIPCnfCnfMsg(sip);
        assertEquals(3, sip.seNumber);
        assertEquals(0x0102, sip.msgType);
        assertEquals(177, sip.msgLength);
        byte[][] read = {sip.proxyDns, sip.imIp, sip.portCount, sip.areaCode, sip.userName,
                sip.authenticationId, sip.password, sip.displayNumber, sip.domainName};
        for (int i = 0; i < texts.length; i++) {
            assertArrayEquals(field(texts[i], sizes[i]), read[i]);
        }
        // portNumber is one byte, compared with the character '5' that was written.
        assertEquals('5', sip.portNumber);

        // 100 bytes ends inside the password field, which runs from byte 97 to 129, so the reader
        // must return false for the short stream rather than succeed.
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), 100);
        assertFalse(sip.getRPCSLinkSIPCnfCnfMsg(sip, new DataInputStream(new ByteArrayInputStream(cut))));
    }

    @Test
    public void confirmationHeaderReadsThreeBigEndianInts() {
        // Big-endian: the bytes 0,0,1,0 give 1 × 256 = 256 for msgType.
        byte[] header = {0, 0, 0, 42, 0, 0, 1, 0, 0, 0, 0, 12};
        RPCSLinkMessage.RPCSLinkRegCnfMsg reg = message.new RPCSLinkRegCnfMsg();
        reg.getRPCSLinkRegCnfMsg(reg, new DataInputStream(new ByteArrayInputStream(header)));
        reg.printRPCSLinkRegCnfMsg(reg);
        assertEquals(42, reg.seNumber);
        assertEquals(256, reg.msgType);
        assertEquals(12, reg.msgLength);
    }
}
