/*
 * Decodes a binary reply holding Wi-Fi network settings and a list of scanned access points into
 * the public fields of one object. Parse checks a six-byte header (magic bytes, big-endian length,
 * format version, message type), then walks tag-length records starting at offset 6. Fixed
 * four-byte values are stored through GetInt or as dotted numbers via toUnsigned, and
 * NUL-terminated text is read for the SSID, keys and scan entries. Scan entries are gathered in a
 * list, copied in order into w1 to w30, and counted in count. Fields persist across calls, because
 * Parse only overwrites what the packet carries.
 */
package com.cydenex.utility;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IllegalFormatCodePointException;
import java.util.LinkedList;
import java.util.List;

public class OtherSettingsNetworkWiFiScanData implements Serializable {
	
	static final String _TAG = "mCamView-OtherSettingsNetworkWiFiScanData"; // For debug

	private static final long serialVersionUID = 1L;

	/**
	 * One scanned access point, filled from the text "ssid|strength|mode|speed"; the three numbers
	 * are kept exactly as parsed from decimal text.
	 */
	public class wifi_scan implements Serializable {
		public String w_ssid;
		public int w_strength;
		public int w_mode;
		public int w_speed;
	}
	
	/**
	 * Scratch text of the latest 0xA1 record seen by Parse, so after a packet with several entries
	 * it holds the last one.
	 */
	public String				wifi_scan_info;
	/**
	 * Parse fills these in list order, w1 with the first valid scan entry; slots at or past count
	 * are not cleared, so a reused object keeps entries from an earlier packet there.
	 */
	public wifi_scan			w1;
	public wifi_scan			w2;
	public wifi_scan			w3;
	public wifi_scan			w4;
	public wifi_scan			w5;
	public wifi_scan			w6;
	public wifi_scan			w7;
	public wifi_scan			w8;
	public wifi_scan			w9;
	public wifi_scan			w10;
	public wifi_scan			w11;
	public wifi_scan			w12;
	public wifi_scan			w13;
	public wifi_scan			w14;
	public wifi_scan			w15;
	public wifi_scan			w16;
	public wifi_scan			w17;
	public wifi_scan			w18;
	public wifi_scan			w19;
	public wifi_scan			w20;
	public wifi_scan			w21;
	public wifi_scan			w22;
	public wifi_scan			w23;
	public wifi_scan			w24;
	public wifi_scan			w25;
	public wifi_scan			w26;
	public wifi_scan			w27;
	public wifi_scan			w28;
	public wifi_scan			w29;
	public wifi_scan			w30;
	
	public int					wifi_enabled;
	public int					wifi_dhcp;
	
	public String				wifi_ssid;
	/**
	 * Filled from record 0x5C as four dotted decimal numbers, the same form as the address fields
	 * below.
	 */
	public String				wifi_sercurity_mode;
	public String				wifi_wep_key;
	public int					wifi_wep_encrypt;
	public String				wifi_wpa_key;
	public int					wifi_wpa_encrypt;
	
	public String				wifi_ip_addr;
	public String				wifi_getway;
	public String				wifi_dns1;
	public String				wifi_dns2;
	public String				wifi_netmask;
	
	public String				wifi_list[] = new String[this.count];
	
	/**
	 * Set by Parse to the number of scan entries that parsed without error; it can exceed 30,
	 * while only the first 30 land in w1 to w30.
	 */
	public int					count;

	// Read a big-endian int starting at index i
	public int GetInt(byte pkt[], int i) {
		int val = (pkt[i] << 24) | (pkt[i+1] << 16) | (pkt[i+2] << 8) | pkt[i+3];
		return val;
	}
	
	// Read a 6-byte big-endian value starting at index i
	public int Get6Int(byte pkt[], int i) {
		int val = (pkt[i] << 40) | (pkt[i+1] << 32) | (pkt[i+2] << 24) | (pkt[i+3] << 16) | (pkt[i+4] << 8) | pkt[i+5];
		return val;
	}
	
	/**
	 * Maps a byte to 0..255: the sign bit adds 128 and the low seven bits add the rest, so byte
	 * 0xC0 (-64) gives 128 + 64 = 192.
	 */
	int toUnsigned(byte data) {
		return (data & 0x80) + (data & 0x7F);
	}

	// Records carrying a 4-byte value after tag and len
	private static boolean isFourByteTag(byte tag) {
		// Parse checks this before its switch so that these fixed-width records, whose value sits
		// at offset+2 to offset+5, are not read past the array end.
		switch (tag) {
		case 0x5A: case 0x5C: case 0x5D: case 0x5F: case 0x7D: case 0x7E: case 0x7F:
		case -128: case -127: case -126:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns 0 once the header is valid, -1 for a null, short or wrongly tagged packet, -2 for a
	 * version other than 1 and -3 for a message type other than 101; problems inside records never
	 * change the result, they only end or skip parsing.
	 */
	public int Parse(byte pkt[]) {
		int i;
		int offset;
		int retStatus;

		List<wifi_scan> dataList = new LinkedList<wifi_scan>(); // List to store parsed record

		if (pkt == null || pkt.length < 6) {
			Log.e(_TAG, "message too short");
			return -1;
		}

		// Validate header
		if (pkt[0] != (byte)0xAB || pkt[1] != (byte)0xCD) { // Incoming formatted message
			Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			return -1;
		} // Validate version
		else if (1 != pkt[4]) { // 1: mean the format version
			Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
			return -2;
		} // Validate message type;
		else if (101 != pkt[5]) { // Validate response message type
			Log.e(_TAG, String.format(
					"message type %d isn't GSS_MSG_GET_WIFI_NETWORK_INFO_REP(%d)",
					pkt[5], 101));  
			return -3;  
		}

		retStatus = 0; 
		offset = 6; // Records start after the message header
		
		// Parse record
		int loop = 0;
		// Bytes 2 and 3 give the length high byte first; the loop compares it with offset, which
		// counts from pkt[0], and caps it at the array size, so dataLen 40 on a 30-byte array
		// stops at 30.
		int dataLen = (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]);
		int end = Math.min(dataLen, pkt.length);
		// Requires both the tag and the length byte to lie inside the limit before a record is
		// read.
		while (offset + 1 < end) { // Parse records up to the data length
			Log.d(_TAG, String.format("Type = 0x%x, Len = %d", pkt[offset], pkt[offset+1]));
			if (isFourByteTag(pkt[offset]) && offset + 6 > pkt.length) {
				Log.e(_TAG, String.format("record 0x%x truncated at offset %d", pkt[offset], offset));
				break;
			}
			switch (pkt[offset]) {
			case -95:// 0xA1: scanned AP entry "ssid|strength|mode|speed"
				wifi_scan record = new wifi_scan();
				loop = 0;
				
				try {
					i = offset + 2;
					// Text runs until a zero byte; the bound is the array length rather than end,
					// so text without a terminator is read up to the last byte of the array.
					while (i < pkt.length && pkt[i] != 0) {
							if (loop == 0) {
								try {
									wifi_scan_info = String.format("%c", pkt[i]); 
								}
								catch (Exception e) {
									wifi_scan_info = "";
								}
							}
							else {
								wifi_scan_info = wifi_scan_info + (char)pkt[i];
							}
							i++;
							loop++;				
					}
				} catch (IllegalFormatCodePointException e){
					Log.i("Qoo", "Wifi scan exception = " + e.getMessage());
				}
				// The value kept is the UTF-8 decode of the bytes counted by loop, which replaces
				// the text built char by char above.
				wifi_scan_info = new String(pkt, offset + 2, loop, StandardCharsets.UTF_8);
	
				String[] smInfo = wifi_scan_info.split("\\|");		
				// Example: "Home|Net|-55|3|54" splits into five parts, n is 2, so the SSID is
				// "Home|Net", strength -55, mode 3 and speed 54.
				int n = smInfo.length - 3; // the SSID may hold '|': the last three fields are the numbers
				try {
					for(int idx = 0; idx < smInfo.length; idx++) {
						record.w_ssid = TextUtils.join("|", Arrays.asList(smInfo).subList(0, n));
						record.w_strength = Integer.parseInt(smInfo[n]);
						record.w_mode = Integer.parseInt(smInfo[n + 1]);
						record.w_speed = Integer.parseInt(smInfo[n + 2]);
					}
					dataList.add(record);
				} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
					Log.e(_TAG, "Wifi scan entry skipped: " + wifi_scan_info);
				}
				// Text records ignore the length byte: the step is the text bytes, plus tag and
				// length, plus the terminator, so "ab" followed by 0 moves offset by 5.
				offset += loop;
				offset = offset + 2; // The length of tag and len
				offset = offset + 1;
				continue;
			case 0x5A: //  WiFi enabled
				wifi_enabled = GetInt(pkt, offset+2);
				break;
			case 0x5B: //  wifi SSID
				loop = 0;
				i = offset + 2;
				while (i < pkt.length && pkt[i] != 0) {
						if (loop == 0) {
							try {
								wifi_ssid = String.format("%c", pkt[i]); 
							}
							catch (Exception e) {
								wifi_ssid = "";
							}
						}
						else {
							wifi_ssid = wifi_ssid + (char)pkt[i];
						}
						i++;
						loop++;
				}
				// Read like a scan entry; the stored SSID is the UTF-8 decode of the bytes before
				// the zero.
				wifi_ssid = new String(pkt, offset + 2, loop, StandardCharsets.UTF_8);
				offset += loop;
				offset = offset + 2; // The length of tag and len
				offset = offset + 1;
				continue;
			case 0x5C: // Security mode
				wifi_sercurity_mode = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
					Log.i(_TAG, "wifi_sercurity_mode = " + wifi_sercurity_mode);				
				break;
			case 0x5D: // WEP encrypt
				wifi_wep_encrypt = GetInt(pkt, offset+2);
				Log.i(_TAG, "wifi_wep_encrypt = " + wifi_wep_encrypt);	
				break;
			case 0x5E: // WEP key
				// Unlike the SSID, the key is not re-decoded: each byte is widened to char as
				// read, and if the first byte is zero the loop never runs and the previous key
				// stays in place.
				i = offset+2;
				loop = 0;
				Log.d(_TAG, String.format("i+2 = %d", offset+2));
				while (i < pkt.length && pkt[i] != 0) {
						if (loop == 0) {
							try {
								wifi_wep_key = String.format("%c", pkt[i]); 
							}
							catch (Exception e) {
								wifi_wep_key = "";
							}
						}
						else {
							wifi_wep_key = wifi_wep_key + (char)pkt[i];
						}
						i++;
						loop++;
				}
				offset += loop;
				offset = offset + 2; // The length of tag and len
				offset = offset + 1;
				continue;
			case 0x5F: // WPA encrypt
				wifi_wpa_encrypt = GetInt(pkt, offset+2);
				Log.i(_TAG, "wifi_wpa_encrypt = " + wifi_wpa_encrypt);	
				break;
			case 0x60: // WPA key
				// Read the same way as the WEP key, with the same outcome when the text is empty.
				i = offset+2;
				loop = 0;
				Log.d(_TAG, String.format("i+2 = %d", offset+2));
				while (i < pkt.length && pkt[i] != 0) {
						if (loop == 0) {
							try {
								wifi_wpa_key = String.format("%c", pkt[i]); 
							}
							catch (Exception e) {
								wifi_wpa_key = "";
							}
						}
						else {
							wifi_wpa_key = wifi_wpa_key + (char)pkt[i];
						}
						i++;
						loop++;
				}
				offset += loop;
				offset = offset + 2; // The length of tag and len
				offset = offset + 1;
				continue;	
			case 0x7D: // DHCP enable;
				wifi_dhcp = GetInt(pkt, offset+2);
				break;					
			case 0x7E: // IP address
				wifi_ip_addr = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
				break;
			case 0x7F: // Netmask
				wifi_netmask = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
				break;							
			case -128: // 0x80: // Getway
				wifi_getway = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
				break;
			case -127: //  DNS 1	
				wifi_dns1 = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
				break;
			case -126: //  DNS 2
				wifi_dns2 = String.format("%d.%d.%d.%d", 
						toUnsigned(pkt[offset + 2]), 
						toUnsigned(pkt[offset + 3]), 
						toUnsigned(pkt[offset + 4]), 
						toUnsigned(pkt[offset + 5]) );
				break;
			default:
				break;
			}
			// Fixed records and unknown tags move by the length byte plus two, so a record with
			// length 4 moves offset by 6 whatever bytes its case read.
			offset += Utility.toUnsigned(pkt[offset + 1]) + 2;			
		} // End of while
		count = dataList.size(); // Update wifi count
		Log.d(_TAG, String.format("count = %d", count)); 	
		
		// Copies list entries into the numbered fields by index; indices 30 and above match no
		// case and are reflected only in count.
		for (int a = 0; a < count; a++) { 
		    switch (a) { 
			 case 0: 
			  w1 = dataList.get(a); 
			  break; 
			 case 1: 
			  w2 = dataList.get(a); 
			  break; 
			 case 2: 
			  w3 = dataList.get(a); 
			  break; 
			 case 3: 
			  w4 = dataList.get(a); 
			  break; 
			 case 4: 
			  w5 = dataList.get(a); 
			  break; 
			 case 5: 
			  w6 = dataList.get(a); 
			  break; 
			 case 6: 
			  w7 = dataList.get(a); 
			  break; 
			 case 7: 
			  w8 = dataList.get(a); 
			  break; 
			 case 8: 
			  w9 = dataList.get(a); 
			  break; 
			 case 9: 
			  w10 = dataList.get(a); 
			  break; 
			 case 10: 
			  w11 = dataList.get(a); 
			  break; 
			 case 11: 
			  w12 = dataList.get(a); 
			  break; 
			 case 12: 
			  w13 = dataList.get(a); 
			  break; 
			 case 13: 
			  w14 = dataList.get(a); 
			  break; 
			 case 14: 
			  w15 = dataList.get(a); 
			  break; 
			 case 15: 
			  w16 = dataList.get(a); 
			  break; 
			 case 16: 
			  w17 = dataList.get(a); 
			  break; 
			 case 17: 
			  w18 = dataList.get(a); 
			  break; 
			 case 18: 
			  w19 = dataList.get(a); 
			  break; 
			 case 19: 
			  w20 = dataList.get(a); 
			  break; 
			 case 20: 
			  w21 = dataList.get(a); 
			  break; 
			 case 21: 
			  w22 = dataList.get(a); 
			  break; 
			 case 22: 
			  w23 = dataList.get(a); 
			  break; 
			 case 23: 
			  w24 = dataList.get(a); 
			  break; 
			 case 24: 
			  w25 = dataList.get(a); 
			  break; 
			 case 25: 
			  w26 = dataList.get(a); 
			  break; 
			 case 26: 
			  w27 = dataList.get(a); 
			  break; 
			 case 27: 
			  w28 = dataList.get(a); 
			  break; 
			 case 28: 
			  w29 = dataList.get(a); 
			  break; 
			 case 29: 
			  w30 = dataList.get(a); 
			  break; 
		    } 
		   }   		
		
		Log.d(_TAG, "Parse done!");

		return retStatus;
	}
}
