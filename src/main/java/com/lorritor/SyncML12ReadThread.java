/*
 * Reads items from a phone over the Bluetooth connection held by the base thread, using either a
 * ConML exchange over OBEX or a SyncML session. doTask picks the path from sessionType,
 * deviceAddress and firstAttempt. The ConML path connects, confirms support from the capability
 * XML, runs a fixed series of OBEX commands that yields a change list of item ids, then fetches
 * those ids in batches; parse2 receives each reply packet and passes item contents to
 * callback.onData. The SyncML path runs connect, select-service and repeated get/process/put
 * rounds through a SyncMLClient2, wrapped in up to five retry cycles. Parser fields carry state
 * across packets and calls, and state == 0 is checked between steps as the cancel signal.
 */
package com.lorritor;

import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ObexWrapper;
import com.lorritor.obex.PacketParser;
import com.lorritor.sync.SyncMLClient2;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements PacketParser so the OBEX wrapper can push each ReadItems reply packet back into
 * parse2 while the GET is still in progress.
 */
public class SyncML12ReadThread extends BaseReadThread implements PacketParser {

	/**
	 * Replaced by a new client at the start of every SyncML cycle; the field keeps the last one,
	 * which is read again after the cycle for its sync state.
	 */
	protected SyncMLClient2 syncSession = null;
	private String logTag = "SyncML12ReadThread";
	/**
	 * Set true at the start of each SyncML cycle and each sessionType 0 run, and cleared only once
	 * the capability check confirms ConML; in sessionType 1 it decides between ConML and SyncML.
	 */
	private boolean firstAttempt = true;
	/**
	 * Written only by checkConMLSupport. It gates the CloseStore command in uninitializeConML and
	 * decides in doTask whether a "conml" device still falls back to SyncML.
	 */
	private boolean supportsConML = false;
	/**
	 * Incremented only after connect returns, and never reset here, so the count carries over
	 * between doTask calls.
	 */
	private int retryCount = 0;
	/**
	 * Starts at 65535 and is overwritten after every cycle by the session's getSyncState. For
	 * example, a stored value of 10 and a retryCount of 2 give a sync channel of 8 on the next
	 * phonebook cycle.
	 */
	private int maxRetries = 65535;

	private final String conmlContentType = "application/vnd.nokia.conml+wbxml";
	private final String appName = "PC Suite";

	/**
	 * Holds the ListChange reply: a little-endian item count followed by one 4-byte id per item.
	 * readItemsConML reads the ids from it. Several methods declare a local with the same name,
	 * which shadows this field.
	 */
	private ResponseBuffer responseBuffer = null;
	/**
	 * Tail of a reply packet that ends partway through a record; it is prefixed to the next
	 * non-first packet and then cleared.
	 */
	private byte[] pendingData = null;
	/**
	 * Item count from the change list; it is both the batch source and the divisor for progress.
	 */
	private long totalItems = 0;
	/**
	 * Not reset between batches, so progress keeps rising across all ReadItems replies of one run.
	 */
	private long processedItems = 0;
	/**
	 * Count announced at the head of one ReadItems reply, compared with receivedCount when the
	 * last packet arrives.
	 */
	private long expectedCount = 0;
	private long receivedCount = 0;

	public SyncML12ReadThread(SyncSession session) {
		super(session);
	}

	/**
	 * connect to the ConML server, open the store and list the changed items
	 * @return  0 indicate success
	 * @throws CancelException
	 */
	private int initializeConML(ObexWrapper obexWrapper) throws CancelException {
		LorriTorLog.logInfo(logTag, "enter function InitializeConML");
		int resultCode = 0;
		ObexPacket packetBuilder = obexWrapper.getPacketBuilder();
		byte[] value;
		
		// Checked again before each round trip, so a stop request takes effect between commands
		// instead of after the whole setup.
		if (state == 0) {
			throw new CancelException();
		}

		resultCode = obexWrapper.obexConnect("", appName);
		checkResult(resultCode, 1);
		if (resultCode != 0) {
			errorCode = resultCode;
			LorriTorLog.logError(logTag, "fail in connecting ConML server");
			return resultCode;
		}
		
		// make sure that it supports ConML
		if(checkConMLSupport(obexWrapper) == false){
			// 106 marks a phone without ConML. runConMLSync copies the code into errorCode and
			// still calls uninitializeConML, which then skips CloseStore but disconnects.
			resultCode = 106;
			return resultCode;
		}
		else
		{
			// Clearing this makes a later sessionType 1 run in doTask go to SyncML instead of
			// repeating ConML.
			firstAttempt = false;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// change current directory.
		resultCode = obexWrapper.obexSetPath("C:\\Data", appName); // Change to the right Path for ConML Server
		checkResult(resultCode, 1);
		if (resultCode != 0) {
			errorCode = resultCode;
			LorriTorLog.logError(logTag, "fail in setting path C:\\Data");
			return resultCode;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// Scratch buffer for the setup commands; their reply contents are never read, only their
		// result codes.
		ResponseBuffer commandBuffer = new ResponseBuffer();

		// select the store according to the content type
		if ((contentType == 1) || (contentType == 6)) {
			value = new byte[] {};
		} else if (contentType == 2) {
			value = new byte[] {};
		} else {
			// invalid content type
			LorriTorLog.logInfo(logTag, "invalid content type: " + contentType);
			// Content types other than 1, 2 and 6 stop here before any store command is sent;
			// parse2 accepts the same set.
			return 1;
		}

		// open the remote store
		packetBuilder.clearHeaders();		
		// The command bytes travel in header id 1. Headers are cleared first so the previous
		// command's header is not sent again.
		packetBuilder.addByteSequenceHeader((byte) 1, value);
		resultCode = obexWrapper.obexGet(false, "",
				conmlContentType, appName, commandBuffer,null);

		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logDebug(logTag, "fail in getting SYNC: OpenStore");
			return resultCode;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// reset change info
		value = new byte[] {};
		packetBuilder.clearHeaders();		
		packetBuilder.addByteSequenceHeader((byte) 1, value);
		resultCode = obexWrapper.obexGet(false, "",
				conmlContentType, appName, commandBuffer,null);

		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logDebug(logTag, "fail in getting SYNC: ResetChangeInfo");
			return resultCode;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// get remote store format
		value = new byte[] {};
		packetBuilder.clearHeaders();		
		packetBuilder.addByteSequenceHeader((byte) 1, value);
		resultCode = obexWrapper.obexGet(false, "",
				conmlContentType, appName, commandBuffer,null);
		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logDebug(logTag, "fail in getting SYNC: GetStoreFormat");
			return resultCode;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// set remote store format
		value = new byte[] {};
		packetBuilder.clearHeaders();		
		packetBuilder.addByteSequenceHeader((byte) 1, value);
		resultCode = obexWrapper.obexPut(false, "",
				conmlContentType, appName, commandBuffer,4);
		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logDebug(logTag, "fail in putting SYNC: SetRemoteStoreFormat");
			return resultCode;
		}

		if (state == 0) {
			throw new CancelException();
		}

		// list the changed items
		value = new byte[] {};
		packetBuilder.clearHeaders();		
		packetBuilder.addByteSequenceHeader((byte) 1, value);
		// Unlike the setup commands, this reply goes into the field responseBuffer because
		// readItemsConML reads the item ids from it.
		resultCode = obexWrapper.obexGet(false, "",
				conmlContentType, appName, responseBuffer,null);

		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logDebug(logTag, "fail in putting SYNC: ListChange");
			return resultCode;
		}

		// check the change vector underflow
		if (responseBuffer.data.length < 4) {
			// Fewer than 4 bytes cannot hold the item count.
			resultCode = 1;
			return resultCode;
		}

		// Read as little-endian, matching the other 32-bit fields in these replies.
		totalItems = readUInt32(responseBuffer.data,0,false);


		// the change vector holds one 4 byte id per item
		if (responseBuffer.data.length < (4 + totalItems * 4)) {
			// Each id takes 4 bytes after the count. For example, totalItems 3 needs at least 4 +
			// 12 = 16 bytes.
			resultCode = 1; // underflow
			return resultCode;
		}
		
		LorriTorLog.logInfo(logTag, "exit function InitializeConML");

		return resultCode;
	}

	/**
	 * Builds an unsigned 32-bit value in a long. Each masked shift removes the sign extension of
	 * negative bytes, so the bytes FF 00 00 00 read big-endian give 4278190080, not a negative
	 * number. Little-endian bytes 10 00 00 00 give 16. There is no bounds check, so callers must
	 * first make sure four bytes exist at startIndex.
	 */
	private long readUInt32(byte[] data, int startIndex, boolean isBigEndian) {
		if (isBigEndian == true) {
			return  (((long)data[startIndex + 0] << 24) & 0xFF000000L) |
					(((long)data[startIndex + 1] << 16) & 0x00FF0000) |
					(((long)data[startIndex + 2] << 8) & 0x0000FF00) |
					(((long)data[startIndex + 3]) & 0x000000FF); 
		} else {
			return  (((long)data[startIndex + 3] << 24) & 0xFF000000L) |
					(((long)data[startIndex + 2] << 16) & 0x00FF0000) |
					(((long)data[startIndex + 1] << 8) & 0x0000FF00) |
					(((long)data[startIndex + 0]) & 0x000000FF); 
		}
	}

	private void ensureDefaultSmsApp() {

		try {
			// The UUID string comes from uuids[0] only when the device address is "conml".
			UUID uid = UUID.fromString((deviceAddress.equalsIgnoreCase("conml") ? uuids[0] : ""));

			// connect to the phone
			connect(uid, true);

			// register filter to check eventual 'length' errors
			registerListener();

			// now start the conml for real
			runConMLSync();

		} catch (UiException e) {
			// A UiException sets errorCode to 103, which stops both the retry loop and the
			// sessionType step in doTask. Any nonzero ConML result arrives as the generic
			// Exception below and becomes errorCode 1, replacing the more specific code
			// runConMLSync stored.
			retryPending = true;
			reportError(1);
			errorCode = 103;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
			errorCode = 1;
		}

		// Reached on success and on every caught failure, so the link is always closed after a
		// ConML attempt.
		closeBluetooth(false);
	}

	/**
	 * For each batch of up to 120 ids, builds a read-record command, GETs it with this object as
	 * parser so records stream into parse2, then sends a commit command with the same id list. The
	 * method returns at the first failing command.
	 */
	private int readItemsConML(ObexWrapper obexWrapper) throws CancelException {
		LorriTorLog.logInfo(logTag, "enter function ReadItemsConML");
		int resultCode = 1;
		ObexPacket packetBuilder = obexWrapper.getPacketBuilder();
		byte[] value = new byte[] {};
		int batchCount = 120;
		int i, loopCount;

		// Ceiling division. For example, 250 items give 250 / 120 = 2 with a remainder of 10, so
		// there are 3 batches of 120, 120 and 10.
		loopCount = (int) totalItems	/ batchCount + (((int) totalItems	% batchCount) == 0 ? 0 : 1);

		ResponseBuffer responseBuffer = new ResponseBuffer();

		int array_Index;
		int content_Index;
		// The ids start after the 4-byte count in the change list.
		int non_failed_data_index = 4;
		for (i = 0; i < loopCount; i++) {
			// Data will be stored in a byte array
			int countInThisBatch = i == loopCount - 1 ? (int) totalItems - batchCount * i : batchCount;

			// The buffer holds the prefix, 4 header bytes, 4 bytes per id and 4 trailing zero
			// bytes. With an empty prefix and 10 ids, that is 48 bytes.
			byte[] buffer = new byte[value.length + 8 + countInThisBatch * 4];

			array_Index = 0;
			System.arraycopy(value, 0, buffer, array_Index, value.length);
			array_Index += value.length;

			// construct a read record command
			buffer[array_Index] = (byte) countInThisBatch;
			// The count fits in one byte because a batch never exceeds 120.
			array_Index++;

			buffer[array_Index] = (byte) 0x20;
			array_Index++;

			buffer[array_Index++] = (byte) 0x00;
			buffer[array_Index++] = (byte) 0x00;
			System.arraycopy(this.responseBuffer.data, non_failed_data_index, buffer, array_Index, countInThisBatch * 4);

			// Advances past this batch's ids. After the first batch of 120, the next copy starts
			// at 4 + 480 = 484.
			non_failed_data_index = non_failed_data_index + countInThisBatch * 4;

			// byte order shift
			content_Index = array_Index;
			// Swaps bytes 1 and 3 of each id and leaves bytes 0 and 2 in place, so A B C D becomes
			// A D C B.
			while (countInThisBatch-- > 0) {
				byte tmp = buffer[content_Index + 1];
				buffer[content_Index + 1] = buffer[content_Index + 3];
				buffer[content_Index + 3] = tmp;
				content_Index = content_Index + 4;
			}

			// content_Index now points just past the last id, where the four closing zero bytes
			// go.
			array_Index = content_Index;

			buffer[array_Index] = 0;
			array_Index++;
			buffer[array_Index] = 0;
			array_Index++;

			buffer[array_Index] = 0;
			array_Index++;
			buffer[array_Index] = 0;
			array_Index++;

			if (state == 0) {
				throw new CancelException();
			}

			// make the call
			packetBuilder.clearHeaders();		
			// The finished command is sent as header id 1.
			packetBuilder.addByteSequenceHeader((byte) 1, buffer);

			// the items are delivered through the parser callback
			resultCode = obexWrapper.obexGet(false, "",
					conmlContentType, appName, responseBuffer,this);
			checkResult(resultCode, 1);
			if (resultCode != 0) {
				LorriTorLog.logDebug(logTag, "fail in getting SYNC: ReadItems");
				return resultCode;
			}

			// commit the changes;
			if (state == 0) {
				throw new CancelException();
			}

			// The commit prefix is empty, so the commit payload is the read command without its
			// prefix. Here that is the same bytes as the read command.
			byte[] committedBuffer = new byte[] {};

			int offset = committedBuffer.length;

			byte[] CommitChangesBuffer = new byte[offset + array_Index - value.length];

			System.arraycopy(committedBuffer, 0,CommitChangesBuffer, 0, committedBuffer.length);

			System.arraycopy(buffer,value.length,CommitChangesBuffer,committedBuffer.length,array_Index - value.length);

			packetBuilder.clearHeaders();		
			packetBuilder.addByteSequenceHeader((byte) 1, CommitChangesBuffer);
			// The commit reply overwrites the local buffer; only its result code is used.
			resultCode = obexWrapper.obexGet(false, "",
					conmlContentType, appName, responseBuffer,null);
			checkResult(resultCode, 1);
			if (resultCode != 0) {
				LorriTorLog.logDebug(logTag, "fail in putting SYNC: CommitChanges");
				return resultCode;
			}
		}	
		
		LorriTorLog.logInfo(logTag, "exit function ReadItemsConML");
		return resultCode;
	}

	/**
	 * Parses one ReadItems reply packet. Each record is a 4-byte little-endian length L followed
	 * by L bytes. When bytes 9 to 12 of a record are not all 0xFF, its content length sits at
	 * record offset 36, the content starts at offset 40, and L must equal 40 plus that length. For
	 * example, 100 content bytes give L = 140, and the cursor moves 144 bytes.
	 */
	private int processData(boolean isFirstPacket, boolean isLastPacket, byte[] data) {
		int result = 0;
		int cursor = 0;

		if (isFirstPacket) {
			// check the change vector underflow
			if (data.length < 4) {
				result = 1; // underflow
				return result;
			}
			// The first packet opens with the number of records this reply will contain.
			expectedCount = readUInt32(data, cursor,false);
			cursor += 4;
			receivedCount = 0;
		} else if (pendingData != null) {
			// AppendStringData
			byte[] newStringData = new byte[pendingData.length	+ data.length];
			// Joining the stored tail with the new packet reassembles a record split across
			// packets; a 30-byte tail and 200 new bytes give 230 bytes to parse.
			System.arraycopy(pendingData, 0, newStringData, 0, pendingData.length);

			System.arraycopy(data, 0, newStringData, pendingData.length, data.length);
			// Cleared so the same tail is never prefixed twice.
			pendingData = null;
			data = newStringData;
		}

		while (cursor < data.length) {
			if (state == 0) {
				// 4 is the same cancel code runConMLSync uses.
				result = 4;
				return result;
			}

			// an incomplete item is kept for the next packet
			if (data.length < (cursor + 4)) {
				// Breaking leaves cursor at the record start, so the whole partial record is saved
				// as pendingData below.
				break;
			}
			long length = readUInt32(data,cursor,false);

			// check if there is still enough content to read
			if (data.length < cursor + 4 + length) {
				break;
			}

			int offset = cursor + 4;
			// 13 bytes are needed to read the empty-slot marker at bytes 9 to 12.
			if (data.length < offset + 13) {
				break;
			}
			// Check if this is an empty slot.
			if (((data[offset + 9] + 256) % 256 != 0xff ) || ((data[offset + 10] + 256) % 256 != 0xff) || ((data[offset + 11] + 256) % 256 != 0xff) || ((data[offset + 12] + 256) % 256 != 0xff))
			{
				// A filled record needs at least its 40 fixed bytes.
				if (length < 40) {
					result = 1;
					return result;
				}
				// content length field
				offset = offset + 36;

				long	contentLen = readUInt32(data,offset,false);
				offset +=4;
				// sanity check. the complete item should fit
				if (length != 40 + contentLen) {
					// A length mismatch fails the whole reply rather than skipping one record.
					result = 1;
					return result;
				}

				// feed the listeners
				byte[] response = new byte[( int ) contentLen];
				System.arraycopy(data, offset, response, 0, ( int ) contentLen);

				// notify sync model
				callback.onData( response );

				// This equals cursor + 4 + L, because L = 40 + contentLen.
				cursor = ( int ) ( offset + contentLen );
			}
			else{
				// Empty slots are skipped by their length but are still counted as received.
				cursor = ( int ) ( offset + length );
			}

			receivedCount++;
			processedItems++;
			// Maps progress onto 8 to 70. For example, 60 of 120 items give 8 + 60 * 62 / 120 =
			// 39.
			sendProgress( ( int ) ( 8 + processedItems * 62 / totalItems ) );
		}

		if (isLastPacket) {
			// A count mismatch returns before any leftover bytes are stored.
			if (expectedCount != receivedCount) {
				result = 1; // underflow
				return result;
			}
		}

		// store remaining data
		if (cursor < data.length) {
			// Saves the unparsed tail for the next packet.
			pendingData = new byte[data.length - cursor];
			System.arraycopy(data, cursor, pendingData, 0, data.length - cursor);
		}

		return result;
	}

	/**
	 * Sends CloseStore only when ConML was confirmed, otherwise returns 1, and then disconnects.
	 * Exceptions from CloseStore are caught and give 1. A CloseStore error code returns before the
	 * disconnect. runConMLSync ignores the returned value.
	 */
	private int uninitializeConML(ObexWrapper obexWrapper) {
		LorriTorLog.logInfo(logTag, "enter function UnInitializeConML");
		ObexPacket packetBuilder = obexWrapper.getPacketBuilder();

		int resultCode = 0;

		ResponseBuffer responseBuffer = new ResponseBuffer();
		if (supportsConML) {
			try 
			{

				//close store
				packetBuilder.clearHeaders();		
				packetBuilder.addByteSequenceHeader((byte) 1, new byte[] {});
				resultCode = obexWrapper.obexGet(false, "",
						conmlContentType, appName, responseBuffer,null);
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					LorriTorLog.logDebug(logTag, "fail in putting SYNC: CloseStore");
					return resultCode;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				resultCode = 1;
			}
		}
		else
			resultCode = 1;
		obexWrapper.obexDisconnect(appName);
		LorriTorLog.logInfo(logTag, "exit function UnInitializeConML");
		return resultCode;
	}

	/**
	 * Parses replies for content type 2 with the same framing and cross-packet tail handling as
	 * processData. Here an empty slot is marked by byte 9 equal to 0x08, the content length sits
	 * at offset 35, and L must equal 39 plus the content length. For example, 61 content bytes
	 * give L = 100.
	 */
	private int processLegacyData(boolean isFirstPacket, boolean isLastPacket, byte[] data) {
		int result = 0;
		int cursor = 0;

		if (isFirstPacket) {
			// check the change vector underflow
			if (data.length < 4) {
				result = 1; // underflow
				return result;
			}
			expectedCount = readUInt32(data, cursor,false);
			cursor += 4;
			receivedCount = 0;
		} else if (pendingData != null) {
			// AppendStringData
			byte[] newStringData = new byte[pendingData.length	+ data.length];
			System.arraycopy(pendingData, 0, newStringData, 0, pendingData.length);

			System.arraycopy(data, 0, newStringData, pendingData.length, data.length);
			pendingData = null;
			data = newStringData;
		}

		while (cursor < data.length) {
			if (state == 0) {
				result = 4;
				return result;
			}

			// an incomplete item is kept for the next packet
			if (data.length < (cursor + 4)) {
				break;
			}
			long length = readUInt32(data,cursor,false);

			// check if there is still enough content to read
			if (data.length < cursor + 4 + length) {
				break;
			}

			int offset = cursor + 4;
			// 10 bytes are needed to read the empty-slot marker at byte 9.
			if (data.length < offset + 10) {
				break;
			}
			// Check if this is an empty slot.
			if (data[offset + 9 ] != 0x08)
			{
				// A filled record needs at least its 39 fixed bytes.
				if (length < 39) {
					result = 1;
					return result;
				}
				// content length field
				offset = offset + 35;

				long	contentLen = readUInt32(data,offset,false);
				offset +=4;
				// sanity check. the complete item should fit
				if (length != 39 + contentLen) {
					result = 1;
					return result;
				}

				// feed the listeners
				byte[] response = new byte[( int ) contentLen];
				System.arraycopy(data, offset, response, 0, ( int ) contentLen);

				// notify sync model
				callback.onData( response );

				cursor = ( int ) ( offset + contentLen );
			}
			else{
				// Empty slots are skipped by their length but are still counted.
				cursor = ( int ) ( offset + length );
			}

			receivedCount++;
			processedItems++;
			sendProgress( ( int ) ( 8 + processedItems * 62 / totalItems ) );
		}

		if (isLastPacket) {
			if (expectedCount != receivedCount) {
				result = 1; // underflow
				return result;
			}
		}

		// store remaining data
		if (cursor < data.length) {
			pendingData = new byte[data.length - cursor];
			System.arraycopy(data, cursor, pendingData, 0, data.length - cursor);
		}

		return result;
	}

	/**
	 * Fetches the x-obex/capability XML and returns true, setting supportsConML, when some
	 * /Capability/Service has the exact Name "Service Controllers". The first match ends the
	 * search, and its Version is only logged.
	 */
	private boolean checkConMLSupport(ObexWrapper obexWrapper) throws CancelException
	{
		supportsConML = false;
		boolean result = false;


		ResponseBuffer responseBuffer = new ResponseBuffer();

		int resultCode = obexWrapper.obexGet(false, "", "x-obex/capability", appName, responseBuffer,null);
		// When the GET fails, the result stays false with no XML parsed.
		checkResult(resultCode, 1);
		if (resultCode != 0) {
			LorriTorLog.logError(logTag, "fail in getting x-obex/capability");
		}
		else
		{
			try
			{
				// Create a new XPath
				ByteArrayInputStream in = new ByteArrayInputStream(responseBuffer.data);
				XPath xpath = XPathFactory.newInstance().newXPath();

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// the capability xml comes from the phone: do not resolve external entities
				try {
					// The capability XML comes from the phone, so external entities and DTD
					// loading are turned off where the parser supports these features.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// the parser does not support these features
				}
				Document doc = factory.newDocumentBuilder().parse(in);

				NodeList services = (NodeList )xpath.evaluate( "/Capability/Service", doc, XPathConstants.NODESET);
				if (services == null) {
					LorriTorLog.logError(logTag, "there is no Service node in the returned Capability xml");
					return result;
				}

				String name = null;
				String version = null;
				Node service = null;
				// An empty node set skips the loop and leaves the result false.
				int serviceCount = services.getLength();

				for (int k = 0; k < serviceCount; k++) {
					service = services.item(k);
					Element nameElement = (Element)xpath.evaluate("Name", service, XPathConstants.NODE);
					if(nameElement != null) {
						name = nameElement.getTextContent();
						if(name.equals("Service Controllers")){
							Element versionElement = (Element)xpath.evaluate("Version", service, XPathConstants.NODE);
							if(versionElement != null) {
								version = versionElement.getTextContent();
								LorriTorLog.logInfo(logTag, "Service Controllers version is " + version);
							}
							supportsConML = true;
							result = true;
							break;

						}
					}
				} 
			}
			catch(Exception e)
			{
				// Any parse or XPath error is logged, leaving the result false.
				e.printStackTrace();
				LorriTorLog.logDebug(logTag, e.getMessage() + e.getCause());
			}
			if(supportsConML == false)
			{
				LorriTorLog.logInfo(logTag, "this phone does not support ConML");
			}
		}
		return result;
	}

	/**
	 * Runs SyncML cycles until one succeeds or is cancelled. Only the phonebook and bookmark
	 * addresses retry, and only on errors other than 103 and 105, each after a 10 s pause. The
	 * pause comes before the limit check, so a phonebook that fails five times runs 5 cycles and
	 * sleeps 5 times.
	 */
	private void runWithRetries2(){
		// every cycle counts, so a phone that never takes the connection still ends the loop;
		// retryCount counts only the connected ones
		int cycles = 0;

		while(true) {

			runSyncCycle();
			cycles++;

			if ( state == 0 || errorCode == 0 ) {
				return;
			} else if ( errorCode != 103 && errorCode != 105 &&
					( deviceAddress.equalsIgnoreCase( "nokia_phonebook_1" ) || deviceAddress.equalsIgnoreCase( "nokia_bookmark_1" ) ) ) {
				try {
					Thread.sleep( 10000 );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} else {
				return;
			}

			// retryCount is not reset between runs, so a later run may stop after its first failed
			// cycle.
			if (retryCount >= 5 || cycles >= 5) {
				return;
			}
		}
	}

	private void runSyncCycle(){
		byte[] syncConnectResponse;
		byte[] syncSelectResponse;

		// Cleared first so that a cycle with no exception reports success to runWithRetries2.
		errorCode = 0;
		firstAttempt = true;

		try {
			// connect and register the listener
			connect(UUID.fromString(uuids[0]), retryCount == 0);

			// Counted only once connect returns. The connect just above passes true only while no
			// connection has succeeded yet.
			retryCount++;

			registerListener();

			syncSession = createSyncSession();
			syncSession.setContext(context);

			if (!syncSession.loadConfig(deviceAddress)) {
				throw new SyncFailureException();
			}

			// From the second connected cycle on, the phonebook session gets a channel value
			// derived from the previous session's sync state.
			if(retryCount > 1 && deviceAddress.equalsIgnoreCase("nokia_phonebook_1")) {

				int syncCount = maxRetries - retryCount;

				syncSession.setSyncChannel(syncCount);
			}

			byte[] syncConnect = syncSession.getConnectStream();

			if (syncConnect == null || syncConnect.length == 0) {
				throw new SyncFailureException();
			}

			ResponseBuffer responseBuffer2 = new ResponseBuffer();

			try {
				// The connect package and its reply each use a 20 s timeout.
				int resultCode = connection.sendData(syncConnect, 20000); // ms
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}

				resultCode = connection.receiveData(responseBuffer2, 20000); // ms
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SyncFailureException();
			}
			// Message 406 carries 16 after connect and 24 after select.
			handler.sendMessage(handler.obtainMessage( 406, 16, 0 ) );
			// responseBuffer2 is reused for the select reply, so the connect reply must be taken
			// from it here, before the next receive.
			syncConnectResponse = responseBuffer2.data;
			boolean connectAccepted = syncSession.setConnectResponseStream(syncConnectResponse);
			if (!connectAccepted) {
				throw new SyncFailureException();
			}

			byte[] syncSelectReq = syncSession.getSelectServiceStream();

			if (syncSelectReq == null || syncSelectReq.length == 0) {
				throw new SyncFailureException();
			}

			try {
				int resultCode = connection.sendData(syncSelectReq, 20000); 
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}

				resultCode = connection.receiveData(responseBuffer2, 20000);
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SyncFailureException();
			}

			handler.sendMessage(handler.obtainMessage( 406, 24, 0 ) );

			syncSelectResponse = responseBuffer2.data;
			boolean selectAccepted = syncSession.setSelectServiceResponseStream(syncSelectResponse);
			if (!selectAccepted) {
				throw new SyncFailureException();
			}

			// Each round fetches a sync package, lets the client build its answer and sends that
			// answer, until the client reports the session finished.
			do {
				if (state == 0) {
					throw new CancelException();
				}
				byte[] get = receiveSyncData();
				// tell the SyncMLClient to process the object
				byte[] put = syncSession.processSyncML(get);
				if (put == null) {
					throw new SyncFailureException();
				}

				sendSyncData(put);

			} while (syncSession.isFinished() == false);
		} catch (UiException e) {
			retryPending = true;
			reportError(1);
			errorCode = 103;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
			errorCode = 1;
		}

		if (syncSession != null)	{
			// Runs even after a failure, so the next cycle's channel value follows the latest
			// session's state.
			maxRetries = syncSession.getSyncState();
		}

		// no session to close when the connect failed before the first one was made
		if (errorCode != 103 && syncSession != null) {
			try {
				// A failed disconnect exchange is only logged.
				finishSync();
			} catch (SyncFailureException e) {
				e.printStackTrace();
			}
		}

		closeBluetooth(false);
	}

	/**
	 * Resets the ConML parser state and runs initialize, read and uninitialize in order. A nonzero
	 * result is thrown as a plain Exception, which SneakyThrows lets escape without a throws
	 * clause, so the caller's generic catch records errorCode 1. The method returns only on
	 * success.
	 */
	@SneakyThrows
	private int runConMLSync() {
		// connect over obex, set the ConML path and read the changed items
		responseBuffer = new ResponseBuffer();
		pendingData = null;
		expectedCount = 0;
		receivedCount = 0;

		int resultCode = 1;
		try {
			ObexWrapper wrapper = new ObexWrapper("", connection, 20000);
			wrapper.setInterface(this);

			resultCode = initializeConML(wrapper);

			checkResult(resultCode, 1);
			if (resultCode != 0) {
				errorCode = resultCode;
				LorriTorLog.logError(logTag, "fail in initializing ConML");
				uninitializeConML(wrapper);
				return resultCode;
			}

			// get items	
			resultCode = readItemsConML(wrapper);
			// Runs before the read result is checked, so the store is closed and the link
			// disconnected whether or not the reads succeeded.
			uninitializeConML(wrapper);	

			checkResult(resultCode, 1);
			if (resultCode != 0) {
				errorCode = resultCode;
				LorriTorLog.logError(logTag, "fail in reading items with ConML");
				return resultCode;
			}
		} catch (CancelException e) {
			e.printStackTrace();

			// A cancel becomes code 4 and is then thrown like any other failure.
			errorCode = 4;
			resultCode = 4;
		}

		if (resultCode != 0) {
			throw new Exception();
		}

		return resultCode;
	}

	@Override
	public int parse2(boolean isFirstPacket, boolean isLastPacket, byte[] data) {
		int result = 1;

		LorriTorLog.logError(logTag, "ObexWraaperGetData in");
		if ((contentType == 1) || (contentType == 6)) {
			result = processData(isFirstPacket, isLastPacket, data);
		} else if (contentType == 2) {
			result = processLegacyData(isFirstPacket, isLastPacket, data);
		}
		else {
			// invalid content type
			LorriTorLog.logInfo(logTag, "invalid content type: " + contentType);
		}

		return result;
	}

	@Override
	protected void doTask() {
		if(sessionType == 0){
			firstAttempt = true;
			supportsConML = false;
			if(deviceAddress.equalsIgnoreCase("conml"))
			{
				ensureDefaultSmsApp();
			}
			// Also false for any address other than "conml", so those devices go straight to
			// SyncML.
			if(supportsConML == false)
				runWithRetries2();
		} else if(sessionType == 1){
			if(firstAttempt) {
				ensureDefaultSmsApp();
			}
			else
				runWithRetries2();
		} else {
			return;
		}

		if (errorCode != 103 && errorCode != 0 &&
				state == -1 && contentType == 2) {
			sessionType += 1;
			doTask();
		}
	}

	/**
	 * Sends one outgoing object in chunks. The client supplies each chunk and must accept each
	 * reply, with a 40 s receive timeout, until it reports the object complete. startPutObject
	 * must come first.
	 */
	void sendSyncData(byte[] data) throws SyncFailureException, CancelException {
		syncSession.startPutObject(data);
		byte[] putStream;
		ResponseBuffer responseBuffer = new ResponseBuffer();
		do {
			if (state == 0) {
				throw new CancelException();
			}

			putStream = syncSession.getPutObjectStream();
			if (putStream == null) {
				throw new SyncFailureException();
			}

			try {
				int resultCode = connection.sendData(putStream, 20000);
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}

				resultCode = connection.receiveData(responseBuffer, 40000); // ms
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SyncFailureException();
			}

			boolean b = syncSession.setPutObjectResponseStream(responseBuffer.data);
			if (!b) {
				throw new SyncFailureException();
			}

		} while (syncSession.isComplete() == false);
	}

	/**
	 * Installs a SyncML12LengthFilter on the current connection, so it is called after each
	 * connect.
	 */
	protected void registerListener(){
		SyncML12LengthFilter lengthFilter2 = new SyncML12LengthFilter(this);
		connection.setDataChecker(lengthFilter2);
	}

	/**
	 * Protected so a subclass can supply another client. The callback is wired here, while
	 * runSyncCycle sets the context afterwards.
	 */
	protected SyncMLClient2 createSyncSession(){
		SyncMLClient2 syncSession = new SyncMLClient2();
		syncSession.setListener(callback);
		return syncSession;

	}

	/**
	 * Mirrors sendSyncData for incoming objects. It sends each get request, pauses 100 ms, then
	 * waits up to 640 s for a reply, and repeats until the client reports the object complete. It
	 * then returns the reassembled data.
	 */
	byte[] receiveSyncData() throws SyncFailureException, CancelException {
		syncSession.startGetObject();

		byte[] getStream;
		ResponseBuffer responseBuffer = new ResponseBuffer();
		do {
			if (state == 0) {
				throw new CancelException();
			}

			getStream = syncSession.getGetObjectStream();
			if (getStream == null || getStream.length == 0) {
				throw new SyncFailureException();
			}

			try {
				int resultCode = connection.sendData(getStream, 20000);
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}

				Thread.sleep(100);

				resultCode = connection.receiveData(responseBuffer, 640000); // ms
				checkResult(resultCode, 1);
				if (resultCode != 0) {
					throw new SyncFailureException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SyncFailureException();
			}

			boolean b = syncSession.setGetObjectResponseStream(responseBuffer.data);
			if (!b) {
				throw new SyncFailureException();
			}

		} while (syncSession.isComplete() == false);

		return syncSession.collectResponseData();
	}
	
	/**
	 * Only exceptions count as failure here: the send and receive result codes are not checked,
	 * and the reply buffer is handed to the client as it stands. The receive uses a 5 s timeout.
	 */
	void finishSync() throws SyncFailureException {
		ResponseBuffer responseBuffer = new ResponseBuffer();
		byte[] disconnectStream = syncSession.getDisconnectStream();
		if (disconnectStream == null || disconnectStream.length == 0) {
			throw new SyncFailureException();
		}

		try {
			connection.sendData(disconnectStream, 20000);
			connection.receiveData(responseBuffer, 5000); // ms
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncFailureException();
		}
		syncSession.setDisconnectResponseStream(responseBuffer.data);
	}
}
