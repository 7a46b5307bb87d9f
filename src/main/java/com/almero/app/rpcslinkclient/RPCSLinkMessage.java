/*
 * Defines one inner message class for each kind of exchange with a peer, and each class works only
 * on its own fields. Two classes build text request headers in which every value ends in CRLF, and
 * one drains a text response from a stream. The rest carry a binary header of three ints
 * (seNumber, msgType, msgLength), and some add fixed-size byte fields: the classes with a binary
 * get method fill the object passed as rxMsg from a DataInputStream and report an I/O failure as
 * false, while the classes with Hdr and Body setters hold values for a caller to send. The inner
 * classes are not static, so an instance must be created through an RPCSLinkMessage instance, for
 * example outer.new RPCSLinkIPCnfMsg(), and apart from TAG they share no state.
 */
package com.almero.app.rpcslinkclient;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

public class RPCSLinkMessage implements Serializable {
	/**
	 * Log tag for every Log.d call in the inner classes; the System.out prints in the byte-field
	 * classes carry no tag.
	 */
	private static final String TAG = "RPCSLinkClient";

	/**
	 * Text request header; every field stays null until setRPCSLinkStReqHdr runs, and after that
	 * each one ends in CRLF.
	 */
	public class RPCSLinkStReqMsg implements Serializable {
		String httpURL;
		String Host;
		String UA;
		String XVoLTEUID;
		String ServiceID;
		String IMSAuthType;
		String IMEI;

		/**
		 * Each argument gets "\r\n" appended. A null argument becomes "null\r\n" and throws
		 * nothing, because string concatenation turns null into "null". The parameters Host and UA
		 * shadow the fields of the same name, which is why the assignments need this.
		 */
		public void setRPCSLinkStReqHdr(String hURL, String Host, String UA, String xvolteuid_str, String seid_str, String imstype_str, String imei_str) {
			Log.d(TAG, "[RPCSLink] [setRPCSLinkStReqHdr] entrance : UA = " + UA);

			this.httpURL = hURL + "\r\n";
			this.Host = Host + "\r\n";
			this.UA = UA + "\r\n";
			this.XVoLTEUID = xvolteuid_str + "\r\n";
			this.ServiceID = seid_str + "\r\n";
			this.IMSAuthType = imstype_str + "\r\n";
			this.IMEI = imei_str + "\r\n";

			// The logged value already carries the appended CRLF, so the log line ends with an
			// extra line break.
			Log.d(TAG, "[RPCSLink] [setRPCSLinkStReqHdr] end : XVoLTEUID = " + XVoLTEUID);
		}

		/**
		 * Logs the fields of txMsg, not of this, so one object can print another; fields that were
		 * never set log as null.
		 */
		public void printRPCSLinkStReq(RPCSLinkStReqMsg txMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkStReq]");
			Log.d(TAG, "[RPCSLink] " + txMsg.httpURL);
			Log.d(TAG, "[RPCSLink] " + txMsg.Host);
			Log.d(TAG, "[RPCSLink] " + txMsg.UA);
			Log.d(TAG, "[RPCSLink] " + txMsg.XVoLTEUID);
			Log.d(TAG, "[RPCSLink] " + txMsg.ServiceID);
			Log.d(TAG, "[RPCSLink] " + txMsg.IMSAuthType);
			Log.d(TAG, "[RPCSLink] " + txMsg.IMEI);
		}
	}

	/**
	 * Text response record; getRPCSLinkStResMsg never writes these fields, so they keep their
	 * defaults (null, 0) unless assigned directly.
	 */
	public class RPCSLinkStResMsg implements Serializable {
		String HttpVer;
		String ErrorNum;
		String Data;
		String Server;
		int ConLength;
		int ReadSize;
		String AuthHeader;
		String Realm;
		String nonce;

		// Drains the response line by line and echoes it; no fields are filled in. False if
		// the stream fails.
		public boolean getRPCSLinkStResMsg(RPCSLinkStResMsg rxMsg, DataInputStream br) {
			try {
				Log.d(TAG, "[RPCSLink] [getRPCSLinkStResMsg]");
				String ch;
				// readLine strips each line terminator, so consecutive lines print run together.
				// The loop ends only when readLine returns null at end of stream, so a true result
				// means the peer closed its side.
				while ((ch = br.readLine()) != null) {
					System.out.printf("%s", ch);
				}
			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}

		/**
		 * Prints five of the nine fields; AuthHeader, Realm, nonce and ReadSize are left out, and
		 * an unset ConLength prints 0.
		 */
		public void printRPCSLinkStResMsg(RPCSLinkStResMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkStResMsg]");
			Log.d(TAG, "[RPCSLink] " + rxMsg.HttpVer);
			Log.d(TAG, "[RPCSLink] " + rxMsg.ErrorNum);
			Log.d(TAG, "[RPCSLink] " + rxMsg.Data);
			Log.d(TAG, "[RPCSLink] " + rxMsg.Server);
			Log.d(TAG, "[RPCSLink] " + rxMsg.ConLength);
		}
	}

        /**
         * Second text request: the same headers as RPCSLinkStReqMsg plus an AuthHeader line built
         * from the digest parts, with the response value also kept on its own.
         */
        public class RPCSLinkSIPCnfReqMsg implements Serializable {

                String httpURL;
                String AuthHeader;
                String Host;
                String UA;
                String XVoLTEUID;
                String ServiceID;
                String IMSAuthType;
                String IMEI;
                String Authresponse;

                /**
                 * Same CRLF rule as setRPCSLinkStReqHdr for the seven plain headers. The last five
                 * arguments are not stored separately; apart from AuthResponse they survive only
                 * inside AuthHeader.
                 */
                public void setRPCSLinkSIPCnfReqMsgHdr(String hURL, String Host, String UA, String xvolteuid_str, String seid_str, String imstype_str, String imei_str, String DigestRealm, String Nonce, String MSISDN, String URI, String AuthResponse) {
                        Log.d(TAG, "[RPCSLink] [setRPCSLinkSIPCnfReqMsgHdr] entrance");
                        this.httpURL = hURL+"\r\n";
                        this.Host = Host + "\r\n";
                        this.UA = UA + "\r\n";
                        this.XVoLTEUID = xvolteuid_str + "\r\n";
                        this.ServiceID = seid_str + "\r\n";
                        this.IMSAuthType = imstype_str + "\r\n";
                        this.IMEI = imei_str + "\r\n";
                        // The parts are joined with ", " in fixed order; realm "r", nonce "n",
                        // MSISDN "m", URI "u" and response "x" give "r, n, m, u, x\r\n". A null
                        // part appears as the text null.
                        this.AuthHeader = DigestRealm + ", " + Nonce + ", " + MSISDN + ", " + URI + ", " + AuthResponse  + "\r\n";
                        // Kept without a CRLF, unlike every other field of this class.
                        this.Authresponse = AuthResponse;
                        Log.d(TAG, "[RPCSLink] [setRPCSLinkSIPCnfReqMsgHdr] end");
                }

                /**
                 * Authresponse has no line of its own here; it appears only as the last part of
                 * AuthHeader.
                 */
                public void printRPCSLinkSIPCnfReqMsg(RPCSLinkSIPCnfReqMsg txMsg) {
                        Log.d(TAG, "[RPCSLink] [printRPCSLinkSIPCnfReqMsg]");
                        Log.d(TAG, "[RPCSLink] txMsg.httpURL: " + txMsg.httpURL);
                        Log.d(TAG, "[RPCSLink] txMsg.Host: " + txMsg.Host);
                        Log.d(TAG, "[RPCSLink] txMsg.UA: " + txMsg.UA);
                        Log.d(TAG, "[RPCSLink] txMsg.AuthHeader: " + txMsg.AuthHeader);
                        Log.d(TAG, "[RPCSLink] txMsg.XVoLTEUID: " + txMsg.XVoLTEUID);
                        Log.d(TAG, "[RPCSLink] txMsg.ServiceID: " + txMsg.ServiceID);
                        Log.d(TAG, "[RPCSLink] txMsg.IMSAuthType: " + txMsg.IMSAuthType);
                        Log.d(TAG, "[RPCSLink] txMsg.IMEI: " + txMsg.IMEI);
                }
        }

	/**
	 * Binary reply that has only the three-int header and no body.
	 */
	public class RPCSLinkIPCnfMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		/**
		 * Writes into rxMsg and not into this, so a caller passes the object itself, as in
		 * m.getRPCSLinkIPCnfMsg(m, in). A stream that ends before 12 bytes throws EOFException,
		 * which is an IOException, so that case also returns false.
		 */
		public boolean getRPCSLinkIPCnfMsg(RPCSLinkIPCnfMsg rxMsg, DataInputStream br) {
			try {
				// readInt takes four bytes big-endian, so 00 00 00 2A reads as 42. The three
				// header ints are always read in this order: seNumber, msgType, msgLength. If the
				// stream fails partway, the exception is printed and false returned, and fields
				// not yet read keep their old values.
				rxMsg.seNumber = br.readInt();
				rxMsg.msgType = br.readInt();
				rxMsg.msgLength = br.readInt();
			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}
		public void printRPCSLinkIPCnfMsg(RPCSLinkIPCnfMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkIPCnfMsg]");
			Log.d(TAG, "[RPCSLink] rxMsg.seNumber: " + rxMsg.seNumber);
			Log.d(TAG, "[RPCSLink] rxMsg.msgType: " + rxMsg.msgType);
			Log.d(TAG, "[RPCSLink] rxMsg.msgLength: " + rxMsg.msgLength);
		}
	}

	/**
	 * Outgoing IP indication; its body fields are code 1, serialNumber 20, allocationIP 16 and
	 * reserved 3 bytes, 40 bytes in all.
	 */
	public class RPCSLinkIPIndMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		byte code;
		byte[] serialNumber = new byte[20];
		byte[] allocationIP = new byte[16];
		byte[] reserved = new byte[3];

		/**
		 * Stores the three ints as given, with no check that msgLength matches the body size.
		 */
		public void setRPCSLinkIPIndMsgHdr(int seNumber, int msgType, int msgLength) {
			this.seNumber = seNumber;
			this.msgType = msgType;
			this.msgLength = msgLength;
		}

		/**
		 * The log line shows the raw strings before they are copied and possibly cut to bytes.
		 */
		public void setRPCSLinkIPIndMsgBody(byte code,String serialNumber, String allocationIP) {
			Log.d(TAG, "[RPCSLink] txMsg.setRPCSLinkIPIndMsgBody code:"+code+", MAC:"+serialNumber+", IP:"+allocationIP);
			this.code = code;
			// The deprecated getBytes copies the low 8 bits of each char. A string longer than 20
			// chars throws IndexOutOfBoundsException, and a null string throws
			// NullPointerException. A shorter string fills only the leading bytes, so the rest
			// keep their old contents: zero on a fresh object, or stale bytes left by a longer
			// earlier value.
			serialNumber.getBytes(0, serialNumber.length(), this.serialNumber, 0);
			allocationIP.getBytes(0, allocationIP.length(), this.allocationIP, 0);
			// The reserved bytes are zeroed on every call, so they never carry data left from
			// earlier use.
			this.reserved[0] = 0;
			this.reserved[1] = 0;
			this.reserved[2] = 0;
		}

		public void printRPCSLinkIPIndMsg(RPCSLinkIPIndMsg txMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkIPIndMsg]");
			Log.d(TAG, "[RPCSLink] txMsg.seNumber: " + txMsg.seNumber);
			Log.d(TAG, "[RPCSLink] txMsg.msgType: " + txMsg.msgType);
			Log.d(TAG, "[RPCSLink] txMsg.msgLength: " + txMsg.msgLength);
			// %c prints code as a character, so a code of 65 shows as A.
			System.out.printf("[RPCSLink] code: %c\n", txMsg.code);
			System.out.printf("[RPCSLink] serialNumber: ");
			int i;
			// Every byte of the array is printed, so unused zero bytes come out as NUL characters
			// and not as blanks.
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", txMsg.serialNumber[i]);
			}
			System.out.printf("\n");
			System.out.printf("[RPCSLink] allocationIP: ");
			for (i = 0; i < 16; i++)
			{
				System.out.printf("%c", txMsg.allocationIP[i]);
			}
			System.out.printf("\n");
		}
	}

	/**
	 * Registration reply, which like the IP confirmation has only the three-int header.
	 */
	public class RPCSLinkRegCnfMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		/**
		 * Reads the same 12-byte header as the IP confirmation: three big-endian ints in fixed
		 * order, with the exception printed and false returned.
		 */
		public boolean getRPCSLinkRegCnfMsg(RPCSLinkRegCnfMsg rxMsg, DataInputStream br) {
			try {
				rxMsg.seNumber = br.readInt();
				rxMsg.msgType = br.readInt();
				rxMsg.msgLength = br.readInt();
			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}

		public void printRPCSLinkRegCnfMsg(RPCSLinkRegCnfMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkRegCnfMsg]");
			Log.d(TAG, "[RPCSLink] rxMsg.seNumber: " + rxMsg.seNumber);
			Log.d(TAG, "[RPCSLink] rxMsg.msgType: " + rxMsg.msgType);
			Log.d(TAG, "[RPCSLink] rxMsg.msgLength: " + rxMsg.msgLength);
		}
	}

	/**
	 * Outgoing registration indication; its field order is serialNumber 20, code 1, reserved 3, 24
	 * bytes in all, with code placed after the serial number and not first as in RPCSLinkIPIndMsg.
	 */
	public class RPCSLinkRegIndMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		byte[] serialNumber = new byte[20];
		byte code;
		byte[] reserved = new byte[3];

		public void setRPCSLinkRegIndMsgHdr(int seNumber, int msgType, int msgLength) {
			this.seNumber = seNumber;
			this.msgType = msgType;
			this.msgLength = msgLength;
		}

		/**
		 * Same copy rule as the IP body: more than 20 chars throws, and fewer leaves the trailing
		 * bytes untouched.
		 */
		public void setRPCSLinkRegIndMsgBody(byte code, String serialNumber) {
			serialNumber.getBytes(0, serialNumber.length(), this.serialNumber, 0);
			this.code = code;
			this.reserved[0] = 0;
			this.reserved[1] = 0;
			this.reserved[2] = 0;
		}

		public void printRPCSLinkRegIndMsg(RPCSLinkRegIndMsg txMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkRegIndMsg]");
			Log.d(TAG, "[RPCSLink] txMsg.seNumber: " + txMsg.seNumber);
			Log.d(TAG, "[RPCSLink] txMsg.msgType: " + txMsg.msgType);
			Log.d(TAG, "[RPCSLink] txMsg.msgLength: " + txMsg.msgLength);
			System.out.printf("[RPCSLink] serialNumber: ");
			int i;
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", txMsg.serialNumber[i]);
			}
			System.out.printf("\n");
			// The code is printed after the serial number here, matching this class's field order.
			System.out.printf("[RPCSLink] code: %c\n", txMsg.code);
			System.out.printf("[RPCSLink] reserved: ");
			for (i = 0; i < 3; i++)
			{
				System.out.printf("%c", txMsg.reserved[i]);
			}
			System.out.printf("\n");
		}
	}

	/**
	 * Header-only reply read the same way as the IP and registration confirmations.
	 */
	public class RPCSLinkComCnfMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		/**
		 * Same fixed three-int read into rxMsg; a stream that ends early gives false and leaves
		 * the unread fields unchanged.
		 */
		public boolean getRPCSLinkComCnfMsg(RPCSLinkComCnfMsg rxMsg, DataInputStream br) {
			try {
				rxMsg.seNumber = br.readInt();
				rxMsg.msgType = br.readInt();
				rxMsg.msgLength = br.readInt();
			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}

		public void printRPCSLinkComCnfMsg(RPCSLinkComCnfMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkComCnfMsg]");
			Log.d(TAG, "[RPCSLink] rxMsg.seNumber: " + rxMsg.seNumber);
			Log.d(TAG, "[RPCSLink] rxMsg.msgType: " + rxMsg.msgType);
			Log.d(TAG, "[RPCSLink] rxMsg.msgLength: " + rxMsg.msgLength);
		}
	}

	/**
	 * Outgoing indication with the same 24-byte field layout as RPCSLinkRegIndMsg: serialNumber,
	 * code, reserved.
	 */
	public class RPCSLinkComIndMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		byte[] serialNumber = new byte[20];
		byte code;
		byte[] reserved = new byte[3];

		public void setRPCSLinkComIndMsgHdr(int seNumber, int msgType, int msgLength) {
			this.seNumber = seNumber;
			this.msgType = msgType;
			this.msgLength = msgLength;
		}

		/**
		 * Copies at most 20 chars of serialNumber by the same rule, then zeroes the reserved
		 * bytes.
		 */
		public void setRPCSLinkComIndMsgBody(byte code, String serialNumber) {
			serialNumber.getBytes(0, serialNumber.length(), this.serialNumber, 0);
			this.code = code;
			this.reserved[0] = 0;
			this.reserved[1] = 0;
			this.reserved[2] = 0;
		}

		public void printRPCSLinkComIndMsg(RPCSLinkComIndMsg txMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkComIndMsg]");
			Log.d(TAG, "[RPCSLink] txMsg.seNumber: " + txMsg.seNumber);
			Log.d(TAG, "[RPCSLink] txMsg.msgType: " + txMsg.msgType);
			Log.d(TAG, "[RPCSLink] txMsg.msgLength: " + txMsg.msgLength);
			System.out.printf("[RPCSLink] serialNumber: ");
			int i;
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", txMsg.serialNumber[i]);
			}
			System.out.printf("\n");
			System.out.printf("[RPCSLink] code: %c\n", txMsg.code);
			System.out.printf("[RPCSLink] reserved: ");
			for (i = 0; i < 3; i++)
			{
				System.out.printf("%c", txMsg.reserved[i]);
			}
			System.out.printf("\n");
		}
	}

	/**
	 * Binary reply that carries configuration fields after the header; the array sizes set here
	 * must match the lengths passed to readFully below.
	 */
	public class RPCSLinkSIPCnfCnfMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		byte[] proxyDns = new byte[16];
		byte[] imIp = new byte[20];
		byte[] portCount = new byte[4];
		byte[] areaCode = new byte[4];
		byte portNumber;
		byte[] userName = new byte[20];
		byte[] authenticationId = new byte[20];
		byte[] password = new byte[32];
		byte[] displayNumber = new byte[20];
		byte[] domainName = new byte[40];

		public boolean getRPCSLinkSIPCnfCnfMsg(RPCSLinkSIPCnfCnfMsg rxMsg, DataInputStream br) {
			try {
				// The header is read first; msgLength is stored but not used to decide how many
				// body bytes to read.
				rxMsg.seNumber = br.readInt();
				rxMsg.msgType = br.readInt();
				rxMsg.msgLength = br.readInt();

				// Body layout after the 12-byte header, in this order: proxyDns 16, imIp 20,
				// portCount 4, areaCode 4, portNumber 1, userName 20, authenticationId 20,
				// password 32, displayNumber 20, domainName 40. That is 177 body bytes and 189 in
				// all. Reordering or resizing any field shifts every field read after it. Each field
				// is read whole, even when the stream delivers it in several parts.
				br.readFully(rxMsg.proxyDns, 0, 16);
				br.readFully(rxMsg.imIp, 0, 20);
				br.readFully(rxMsg.portCount, 0, 4);
				br.readFully(rxMsg.areaCode, 0, 4);
				// portNumber is one signed byte read with readByte, so values above 127 come back
				// negative.
				rxMsg.portNumber = br.readByte();
				br.readFully(rxMsg.userName, 0, 20);
				br.readFully(rxMsg.authenticationId, 0, 20);
				br.readFully(rxMsg.password, 0, 32);
				br.readFully(rxMsg.displayNumber, 0, 20);
				br.readFully(rxMsg.domainName, 0, 40);

			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}

		/**
		 * Prints the header through Log.d and each byte field through System.out, one character
		 * per byte.
		 */
		public void printRPCSLinkSIPCnfCnfMsg(RPCSLinkSIPCnfCnfMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkSIPCnfCnfMsg]");
			Log.d(TAG, "[RPCSLink] rxMsg.seNumber: " + rxMsg.seNumber);
			Log.d(TAG, "[RPCSLink] rxMsg.msgType: " + rxMsg.msgType);
			Log.d(TAG, "[RPCSLink] rxMsg.msgLength: " + rxMsg.msgLength);

			System.out.printf("[RPCSLink] proxyDns: ");
			int i;
			for (i = 0; i < 16; i++)
			{
				System.out.printf("%c", rxMsg.proxyDns[i]);
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] imIp: ");
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", rxMsg.imIp[i]);
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] portCount: ");
			for (i = 0; i < 4; i++)
			{
				System.out.printf("%c", rxMsg.portCount[i]);
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] areaCode: ");
			for (i = 0; i < 4; i++)
			{
				System.out.printf("%c", rxMsg.areaCode[i]);
			}
			System.out.printf("\n");

			// portNumber is printed as a character and not as a number, so a value of 7 prints as
			// an unprintable control character.
			System.out.printf("[RPCSLink] portNumber: %c\n", rxMsg.portNumber);

			System.out.printf("[RPCSLink] userName: ");
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", rxMsg.userName[i]);
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] authenticationId: ");
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", rxMsg.authenticationId[i]);
			}
			System.out.printf("\n");

			// The password is masked so it never reaches the output.
			System.out.printf("[RPCSLink] password: ");
			for (i = 0; i < 32; i++)
			{
				System.out.printf("%c", '*');
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] displayNumber: ");
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", rxMsg.displayNumber[i]);
			}
			System.out.printf("\n");

			System.out.printf("[RPCSLink] domainName: ");
			for (i = 0; i < 40; i++)
			{
				System.out.printf("%c", rxMsg.domainName[i]);
			}
			System.out.printf("\n");

		}

	}

	/**
	 * Software update reply that has only the three-int header.
	 */
	public class RPCSLinkSwUpdateCnfMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		/**
		 * Same 12-byte header read as the other confirmations; on failure it prints the exception
		 * and returns false.
		 */
		public boolean getRPCSLinkSwUpdateCnfMsg(RPCSLinkSwUpdateCnfMsg rxMsg, DataInputStream br) {
			try {
				rxMsg.seNumber = br.readInt();
				rxMsg.msgType = br.readInt();
				rxMsg.msgLength = br.readInt();
			} catch(IOException e) {
				System.out.println("[RPCSLink] IOException =" + e);
				return false;
			}
			return true;
		}

		public void printRPCSLinkSwUpdateCnfMsg(RPCSLinkSwUpdateCnfMsg rxMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkSwUpdateCnfMsg]");
			Log.d(TAG, "[RPCSLink] rxMsg.seNumber: " + rxMsg.seNumber);
			Log.d(TAG, "[RPCSLink] rxMsg.msgType: " + rxMsg.msgType);
			Log.d(TAG, "[RPCSLink] rxMsg.msgLength: " + rxMsg.msgLength);
		}
	}

	/**
	 * Outgoing software update indication with the body fields code 1, serialNumber 20, swVersion
	 * 32 and reserved 3 bytes, 56 bytes in all.
	 */
	public class RPCSLinkSwUpdateIndMsg implements Serializable {
		int seNumber;
		int msgType;
		int msgLength;

		byte code;
		byte[] serialNumber = new byte[20];
		byte[] swVersion	= new byte[32];
		byte[] reserved = new byte[3];

		public void setRPCSLinkSwUpdateIndHdr(int seNumber, int msgType, int msgLength) {
			this.seNumber = seNumber;
			this.msgType = msgType;
			this.msgLength = msgLength;
		}

		/**
		 * Copies both strings by the same low-8-bit rule, and a string longer than its array
		 * throws IndexOutOfBoundsException.
		 */
		public void setRPCSLinkSwUpdateIndBody(byte code, String serialNumber, String swVersion) {
			this.code = code;
			serialNumber.getBytes(0, serialNumber.length(), this.serialNumber, 0);
			// swVersion may have up to 32 chars; shorter values leave the remaining bytes as they
			// were.
			swVersion.getBytes(0, swVersion.length(), this.swVersion, 0);
			this.reserved[0] = 0;
			this.reserved[1] = 0;
			this.reserved[2] = 0;
		}

		public void printRPCSLinkSwUpdateInd(RPCSLinkSwUpdateIndMsg txMsg) {
			Log.d(TAG, "[RPCSLink] [printRPCSLinkSwUpdateInd]");
			Log.d(TAG, "[RPCSLink] txMsg.seNumber: " + txMsg.seNumber);
			Log.d(TAG, "[RPCSLink] txMsg.msgType: " + txMsg.msgType);
			Log.d(TAG, "[RPCSLink] txMsg.msgLength: " + txMsg.msgLength);
			// println prints code as a decimal number, unlike the %c character form used by the
			// other indication classes.
			System.out.println(txMsg.code);
			System.out.printf("[RPCSLink] serialNumber: ");
			int i;
			for (i = 0; i < 20; i++)
			{
				System.out.printf("%c", txMsg.serialNumber[i]);
			}
			System.out.printf("\n");
			System.out.printf("[RPCSLink] swVersion: ");
			for (i = 0; i < 32; i++)
			{
				System.out.printf("%c", txMsg.swVersion[i]);
			}
			System.out.printf("\n");
			System.out.printf("[RPCSLink] reserved: ");
			for (i = 0; i < 3; i++)
			{
				System.out.printf("%c", txMsg.reserved[i]);
			}
			System.out.printf("\n");
		}
	}

}
