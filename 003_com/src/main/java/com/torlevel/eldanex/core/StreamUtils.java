package com.torlevel.eldanex.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File object and byte arrays copy utilities.
 */
public class StreamUtils {

	// use channels to copy streams
	private static boolean useChannels = true;

	// BASE64 Chars
	private static final char base64Chars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final int base64DecodeTable[] = new int[256];
	static {
		Arrays.fill(base64DecodeTable, -1);
		for (int i = 0, iS = base64Chars.length; i < iS; i++)
			base64DecodeTable[base64Chars[i]] = i;
		base64DecodeTable['='] = 0;
	}

	// PBKDF2 key derivation: the same algorithm, salt and file IV serve client and server.
	private static final String keyAlgorithm = "PBKDF2WithHmacSHA1";
	private static byte[] salt = { 0x1f, 0x2e, 0x3d, 0x4c, 0x5b, 0x6a, 0x79, 0x08 };
	private static int iterations = 2048;
	private static String imageRegex = "(.*?\\.)(png|jpg|jpeg|bmp|gif|ico)";

	private static Random random = new Random();
	// '.' as decimal separator under every locale, as Double.valueOf reads it back
	private static final DecimalFormat sizeFormat = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

	static {
		new OldestFirstComparator();
		new NewestFirstComparator();
	}

	/**
	 * Comparator used to sort directory listings.
	 */
	public static final Comparator fileComparator = new FilesFirstComparator();

	/**
	 * Encrypt and write the incoming data to the output mapped stream
	 * 
	 * @param output
	 *            transformed data is written to this output stream
	 * 
	 * @param data
	 *            data value
	 * @param key
	 *            encryption key
	 */
	public static void writeEncrypted(OutputStream output, String data, String key)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		output.write(encryptString(data, key));
		output.flush();
	}

	/**
	 * Read encrypted stream
	 * 
	 * @param stream
	 *            input
	 * @param key
	 *            encryption key
	 * @return out
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static String decryptStream(InputStream stream, String key) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int count;
		while (-1 != (count = stream.read(buffer)))
			output.write(buffer, 0, count);
		return decryptToString(output.toByteArray(), key);
	}

	/**
	 * Decrypts upto maxReadLimit bytes
	 * 
	 * @param stream
	 * @param key
	 * @param maxReadLimit
	 * @return
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static String decryptStreamLimited(InputStream stream, String key, int maxReadLimit)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		ByteArrayOutputStream output = new ByteArrayOutputStream(maxReadLimit);
		byte[] buffer = new byte[1024];
		int count;
		int totalRead = 0;
		while (-1 != (count = stream.read(buffer))) {
			output.write(buffer, 0, count);
			totalRead += count;
			if (totalRead >= maxReadLimit)
				break;
		}
		return decryptToString(output.toByteArray(), key);
	}

	/**
	 * Compress (gZIP) and encrypt (AES)
	 * 
	 * @param str
	 * @param key
	 * @return encrypted bytes
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] encryptString(String str, String key) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return cipher(gzip(str.getBytes("UTF-8")), key, CipherMode.ENCRYPT);
	}

	/**
	 * Decrypt and Decompress
	 * 
	 * @param data
	 * @param key
	 * @return string
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static String decryptToString(byte[] data, String key) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return new String(gunzip(cipher(data, key, CipherMode.DECRYPT)), "UTF-8");
	}

	/**
	 * Writes a file to an output stream.
	 * 
	 * @param transfer
	 * @param chunkSize
	 * @param output
	 * @throws Exception
	 */
	public static void writeFileTo(FileTransfer transfer, int chunkSize, OutputStream output)
			throws Exception {
		transfer.start();
		FileInputStream input = new FileInputStream(transfer.file);
		input.skip(transfer.offset);
		Deflater deflater = null;
		try {
			if (transfer.encrypted) {
				// encryption is required
				cipherCopy(transfer, input, output, CipherMode.ENCRYPT);
			} else {
				if (useChannels) {
					if (transfer.compressionLevel > 0)
						output = new DeflaterOutputStream(output, deflater = new Deflater(transfer.compressionLevel));
					copyWithChannels(transfer, 128 * 1024, input, output);
				} else {
					if (transfer.compressionLevel > 0)
						output = new DeflaterOutputStream(output, deflater = new Deflater(transfer.compressionLevel));
					copyPlain(transfer, 128 * 1024, input, output);
				}
				// the compressed tail is written only when the deflater finishes
				if (deflater != null) {
					((DeflaterOutputStream) output).finish();
					output.flush();
				}
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				input.close();
			} catch (Exception ex) {
			}
			if (deflater != null)
				deflater.end();
			transfer.finish();
		}
	}

	/***
	 * Read file from the input stream
	 * 
	 * @param transfer
	 * @param chunkSize
	 * @param input
	 * @throws Exception
	 */
	public static void readFileFrom(FileTransfer transfer, int chunkSize, InputStream input) {
		try {
			transfer.start();
			FileOutputStream output;
			if (!transfer.file.exists()) {
				transfer.file.createNewFile();
				output = new FileOutputStream(transfer.file);
			} else {
				output = new FileOutputStream(transfer.file, true);
			}
			try {
				if (transfer.encrypted) {
					// decryption is required
					cipherCopy(transfer, input, output, CipherMode.DECRYPT);
				} else {
					if (useChannels) {
						if (transfer.compressionLevel > 0)
							input = new InflaterInputStream(input);
						copyWithChannels(transfer, chunkSize, input, output);
					} else {
						if (transfer.compressionLevel > 0)
							input = new InflaterInputStream(input);
						copyPlain(transfer, chunkSize, input, output);
					}
				}
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					output.close();
				} catch (Exception ex) {
				}
				transfer.finish();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/***
	 * Copy method using inter-channel transfers
	 * 
	 * @param transfer
	 * @param chunkSize
	 * @param in
	 * @param out
	 */
	private static void copyWithChannels(FileTransfer transfer, int chunkSize, InputStream in,
			OutputStream out) {
		try {
			if (!(in instanceof BufferedInputStream))
				in = new BufferedInputStream(in, 256 * 1024);
			if (!(out instanceof BufferedOutputStream))
				out = new BufferedOutputStream(out, 256 * 1024);
			ReadableByteChannel inChannel = Channels.newChannel(in);
			WritableByteChannel outChannel = Channels.newChannel(out);
			try {
				copyBuffered(transfer, ByteBuffer.allocateDirect(chunkSize), inChannel, outChannel);
			} finally {
				out.flush();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/***
	 * Inner copy method for buffered copy utilities.
	 * 
	 * @param transfer
	 * @param buffer
	 * @param inChannel
	 * @param outChannel
	 * @throws IOException
	 */
	private static void copyBuffered(FileTransfer transfer, ByteBuffer buffer,
			ReadableByteChannel inChannel, WritableByteChannel outChannel) throws IOException {
		// copy data from in to out
		while (inChannel.read(buffer) != -1) {
			buffer.flip();
			int byteStreamed = outChannel.write(buffer);
			buffer.compact();
			// consume and update
			transfer.addProgress(byteStreamed);
		}
		// complete write operation
		buffer.flip();
		int byteStreamed = 0;
		while (buffer.hasRemaining()) {
			byteStreamed = outChannel.write(buffer);
		}
		// consume and update
		if (byteStreamed > 0) {
			transfer.addProgress(byteStreamed);
		}
	}

	/***
	 * Uses AES encryption to transfer this file
	 * 
	 * @param transfer
	 * @param in
	 * @param out
	 * @param mode
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	private static void cipherCopy(FileTransfer transfer, InputStream in, OutputStream out,
			CipherMode mode) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// use buffered stream for copy
		if (!(in instanceof BufferedInputStream))
			in = new BufferedInputStream(in, 256 * 1024);
		if (!(out instanceof BufferedOutputStream))
			out = new BufferedOutputStream(out, 256 * 1024);
		Cipher ciph = null;
		// derive a 128-bit AES key from the transfer password
		SecretKey tmp = SecretKeyFactory.getInstance(keyAlgorithm)
				.generateSecret(new PBEKeySpec(("" + transfer.password + "").toCharArray(), salt, 65536, 128));
		SecretKeySpec key = new SecretKeySpec(tmp.getEncoded(), "AES");
		byte[] mix = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		IvParameterSpec iv = new IvParameterSpec(mix);
		ciph = Cipher.getInstance("AES/CFB8/NoPadding");
		switch (mode) {
		case ENCRYPT:
			ciph.init(Cipher.ENCRYPT_MODE, key, iv);
			break;
		case DECRYPT:
			ciph.init(Cipher.DECRYPT_MODE, key, iv);
			break;
		}
		byte[] buffer = new byte[128 * 1024];
		int count;
		byte[] output;
		while ((count = in.read(buffer)) != -1) {
			if ((output = ciph.update(buffer, 0, count)) != null) {
				out.write(output);
				// consume and update
				transfer.addProgress(count);
			}
		}
		// remaining
		if ((output = ciph.doFinal()) != null && output.length > 0) {
			out.write(output);
			// consume and update
			transfer.addProgress(output.length);
		}
		out.flush();
	}

	/***
	 * Plain buffered copy without channels.
	 * 
	 * @param transfer
	 * @param chunkSize
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void copyPlain(FileTransfer transfer, int chunkSize, InputStream in,
			OutputStream out) throws IOException {
		// copy data from in to out
		if (!(in instanceof BufferedInputStream))
			in = new BufferedInputStream(in, 256 * 1024);
		if (!(out instanceof BufferedOutputStream))
			out = new BufferedOutputStream(out, 256 * 1024);
		byte[] buffer = new byte[chunkSize];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			if (count <= 0)
				break;
			// consume and update
			transfer.addProgress(count);
		}
		out.flush();
	}

	/**
	 * Copies an input stream.
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[65536];
		int read;
		while (-1 != (read = in.read(buffer))) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Gets all bytes in an input stream.
	 * 
	 * @param in
	 * @return byte array
	 * @throws IOException on error
	 */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
		byte[] buffer = new byte[65536];
		int read;
		while (-1 != (read = in.read(buffer))) {
			baos.write(buffer, 0, read);
		}
		return baos.toByteArray();
	}

	/**
	 * Gets bytes in an input stream up to the allotted maximum read limit. The
	 * stream is left open after the reading is complete.
	 * 
	 * @param in
	 * @param maxReadLimit
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytesUpTo(InputStream in, int maxReadLimit) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
		byte[] buffer = new byte[65536];
		int read;
		int totalRead = 0;
		while (-1 != (read = in.read(buffer))) {
			baos.write(buffer, 0, read);
			totalRead += read;
			if (totalRead >= maxReadLimit)
				break;
		}
		return baos.toByteArray();
	}

	/**
	 * Get a line from the stream
	 * 
	 * @param in
	 * @return
	 */
	public static byte[] readLine(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
		char nextChar;
		int i = -1;
		try {
			while ((i = in.read()) != -1) {
				nextChar = (char) i;
				if (nextChar != '\n') {
					if (nextChar != '\r')
						baos.write(i);
				} else {
					break;
				}
			}
		} catch (Exception ex) {
		}
		return baos.toByteArray();
	}

	/**
	 * Reads from a stream
	 * 
	 * @param in
	 * @return string
	 * @throws IOException
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
		byte[] buffer = new byte[65536];
		int read;
		while (-1 != (read = in.read(buffer))) {
			baos.write(buffer, 0, read);
		}
		in.close();
		return new String(baos.toByteArray());
	}

	/**
	 * Writes to the file.
	 * 
	 * @param text
	 * @param destination
	 * @throws IOException
	 */
	public static void writeString(String text, File destination) throws IOException {
		FileOutputStream fo = new FileOutputStream(destination);
		// wrap text in stream
		InputStream is = new ByteArrayInputStream(text.getBytes());
		// write it
		byte[] buffer = new byte[1024];
		int readLen;
		while ((readLen = is.read(buffer)) != -1) {
			fo.write(buffer, 0, readLen);
		}
		is.close();
		fo.close();
	}

	/**
	 * Delete the directory and all the files within.
	 * 
	 * @param directory
	 */
	public static void deleteRecursively(String directory) {
		try {
			File file = new File(directory);
			String[] list = file.list();
			for (String entry : list) {
				try {
					File entryFile = new File(file, entry);
					if (entryFile.isDirectory()) {
						deleteRecursively(entryFile.getCanonicalPath());
					} else {
						entryFile.delete();
					}
				} catch (Exception ex) {
				}
			}
			file.delete();
		} catch (Exception ex) {
		}
	}

	/***
	 * To compress the byte[]
	 * 
	 * @param input
	 * @return
	 */
	private static byte[] gzip(byte[] input) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(output);
			gzip.write(input, 0, input.length);
			gzip.close();
			output.close();
			return output.toByteArray();
		} catch (Exception ex) {
		}
		return input;
	}

	/***
	 * Decompress gzip data; the input is returned if it cannot be read.
	 * 
	 * @param input
	 * @return
	 */
	private static byte[] gunzip(byte[] input) {
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(input));
			ByteArrayOutputStream output = new ByteArrayOutputStream(input.length);
			byte[] buffer = new byte[1024];
			int len = 0;
			while (len != -1) {
				if ((len = gzip.read(buffer, 0, 1024)) != -1) {
					output.write(buffer, 0, len);
				}
			}
			gzip.close();
			output.close();
			return output.toByteArray();
		} catch (IOException e) {
			return input;
		}
	}

	/**
	 * Format size in bytes.
	 * 
	 * @param size
	 * @return formatted size
	 */
	public static String formatSize(long size) {
		try {
			if (size > 1024L * 1024 * 1024 * 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024L * 1024 * 1024 * 1024 * 1024), 2) + "";
			if (size > 1024L * 1024 * 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024L * 1024 * 1024 * 1024), 2) + "";
			if (size > 1024 * 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024 * 1024 * 1024), 2) + "";
			if (size > 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024 * 1024), 2) + "";
			if (size > 1024)
				return roundTwoDecimals((double) size / (double)1024, 2) + "";
			else
				return size
						+ " bytes";
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Format size in bytes.
	 * 
	 * @param size
	 * @return formatted size
	 */
	public static String formatSizeShort(long size) {
		try {
			if (size > 1024 * 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024 * 1024 * 1024), 2) + "";
			if (size > 1024 * 1024)
				return roundTwoDecimals((double) size / (double)(1024 * 1024), 2) + "";
			if (size > 1024)
				return roundTwoDecimals((double) size / (double)(1024), 2) + "";
			else
				return size
						+ " bytes";
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Convert to bytes from mb.
	 * 
	 * @param mb
	 * @return bytes
	 */
	public static long toBytesFromMb(long mb) {
		return mb * 1024 * 1024;
	}

	/**
	 * BASE 64 Encode the byte array.
	 * 
	 * @param data
	 * @return char sequence
	 */
	public static char[] base64Encode(byte[] data) {
		int length = data != null ? data.length : 0;
		if (length == 0)
			return new char[0];
		int fullGroups = (length / 3) * 3;
		int numberPadding = ((length - 1) / 3 + 1) << 2;
		int outputLimit = numberPadding;
		int outputCapacity = numberPadding;
		char[] output = new char[numberPadding];
		for (int i = 0, index = 0; i < fullGroups; index += 4) {
			int block = (data[(i++)] & 0xFF) << 16 | (data[(i++)] & 0xFF) << 8 | (data[(i++)] & 0xFF);
			output[index] = base64Chars[(block >>> 18 & 0x3F)];
			output[(index + 1)] = base64Chars[(block >>> 12 & 0x3F)];
			output[(index + 2)] = base64Chars[(block >>> 6 & 0x3F)];
			output[(index + 3)] = base64Chars[(block & 0x3F)];
		}
		if (length - fullGroups > 0) {
			int lengthOfMod = (data[fullGroups] & 0xFF) << 10;
			lengthOfMod |= (length - fullGroups == 2 ? (data[(length - 1)] & 0xFF) << 2 : 0);
			output[(outputCapacity - 4)] = base64Chars[(lengthOfMod >> 12)];
			output[(outputCapacity - 3)] = base64Chars[(lengthOfMod >>> 6 & 0x3F)];
			output[(outputCapacity - 2)] = (length - fullGroups == 2 ? base64Chars[(lengthOfMod & 0x3F)] : '=');
			output[(outputCapacity - 1)] = '=';
		}
		return output;
	}

	/**
	 * Encrypts the text (same cipher as encryptString, blank key), base64-encodes it and URL-encodes
	 * the result for a query parameter.
	 */
	public static String urlEncodeEncrypted(String text) {
		try {
			return java.net.URLEncoder.encode(new String(base64Encode(encryptString(text, ""))), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Decode base64 encoded to string.
	 * 
	 * @param encoded
	 * @return decoded
	 */
	public static String base64DecodeString(String encoded) {
		try {
			return new String(base64Decode(encoded.toCharArray()));
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * BASE 64 Decode method.
	 * 
	 * @param data
	 * @return decoded bytes
	 */
	public static byte[] base64Decode(char[] data) {
		try {
			int length = data != null ? data.length : 0;
			if (length == 0)
				return new byte[0];
			int numberQuadruple = 0;
			for (int i = 0; i < length; i++) {
				if (base64DecodeTable[data[i]] < 0) {
					numberQuadruple++;
				}
			}
			if ((length - numberQuadruple) % 4 != 0) {
				return null;
			}
			int finalCharactersCount = 0;
			for (int i = length; (i > 1) && (base64DecodeTable[data[(--i)]] <= 0);) {
				if (data[i] == '=') {
					finalCharactersCount++;
				}
			}
			int encodedGroups = (length - numberQuadruple) * 6 >> 3;
			int decodedLength = encodedGroups - finalCharactersCount;
			byte[] decodedData = new byte[decodedLength];
			for (int group = 0, source = 0, target = 0; target < decodedLength; group = 0) {
				for (int i = 0; i < 4; i++) {
					int value = base64DecodeTable[data[(source++)]];
					if (value >= 0) {
						group |= value << 18 - i * 6;
					} else {
						i--;
					}
				}
				decodedData[(target++)] = (byte) (group >> 16);
				if (target >= decodedLength)
					continue;
				decodedData[(target++)] = (byte) (group >> 8);
				if (target >= decodedLength)
					continue;
				decodedData[(target++)] = (byte) group;
			}
			return decodedData;
		} catch (Exception ex) {
			return new String(data).getBytes();
		}
	}

	/**
	 * Encrypt or decrypt the data with the given key
	 * 
	 * @param data
	 * @param key
	 * @param mode
	 * @return processed bytes
	 */
	private static byte[] cipher(byte[] data, String key, CipherMode mode) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(data);
		cipherStream(bais, baos, key, mode);
		return baos.toByteArray();
	}

	/**
	 * Encrypt or decrypt the data in the stream with the given key
	 * 
	 * @param in
	 * @param out
	 * @param key
	 * @param mode
	 */
	private static void cipherStream(InputStream in, OutputStream out, String key, CipherMode mode)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		OutputStream cipherOS = null;
		InputStream cipherIS = null;
		char[] pwdChars = ("" + key + "").toCharArray();
		SecretKey tmp = SecretKeyFactory.getInstance(keyAlgorithm)
				.generateSecret(new PBEKeySpec(pwdChars, salt, iterations, 128));
		SecretKeySpec skey = new SecretKeySpec(tmp.getEncoded(), "AES");
		byte[] mix = new byte[] { (byte) (pwdChars.length > 0 ? pwdChars[0] : 0), 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6,
				(byte) (pwdChars.length > 1 ? pwdChars[1] : 0) };
		IvParameterSpec iv = new IvParameterSpec(mix);
		Cipher ciph = Cipher.getInstance("AES/CFB8/NoPadding");
		switch (mode) {
		case ENCRYPT:
			cipherOS = out;
			cipherIS = in;
			ciph.init(Cipher.ENCRYPT_MODE, skey, iv);
			cipherOS = new CipherOutputStream(out, ciph);
			break;
		case DECRYPT:
			cipherOS = out;
			cipherIS = in;
			ciph.init(Cipher.DECRYPT_MODE, skey, iv);
			cipherIS = new CipherInputStream(in, ciph);
			break;
		}
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		while ((bytesRead = cipherIS.read(buffer)) >= 0) {
			cipherOS.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Simple XOR algorithm for string with key
	 * 
	 * @param data
	 * @param secret
	 * @return String
	 */
	public static String xorWithKey(byte[] data, String secret) {
		byte[] key = ("" + secret + "").getBytes();
		int dataLength = data.length;
		int keyLength = key.length;
		for (int i = 0; i < dataLength; i++) {
			data[i] = (byte) (data[i] ^ key[i % keyLength]);
		}
		return new String(gunzip(data));
	}

	/**
	 * Get a checksum for a given File
	 *
	 * @param file
	 * @return hash
	 */
	public static String checksum(File file) {
		String ret;
		try {
			CheckedInputStream cs = new CheckedInputStream(new FileInputStream(file), new Adler32());
			byte[] buffer = new byte[128 * 1024];
			int length = 0;
			while ((length = cs.read(buffer)) >= 0) {
			}
			ret = Long.toString(cs.getChecksum().getValue());
			cs.close();
		} catch (IOException ex) {
			ret = file.getName() + "" + file.length();
		}
		return ret;
	}

	/**
	 * Walk the file and collect the files in the map for map based
	 * operations.
	 * 
	 * @param relativeParent
	 * @param folder
	 * @param result
	 */
	public static void collectFiles(String relativeParent, File folder, Map result) {
		if (folder.isDirectory()) {
			File[] dirFiles = folder.listFiles();
			Arrays.sort(dirFiles, fileComparator);
			if (dirFiles != null) {
				for (File df : dirFiles) {
					try {
						collectFiles((relativeParent.length() <= 0 ? folder.getName()
								: relativeParent + "/" + folder.getName()), df, result);
					} catch (Exception ex) {
					}
				}
			}
		} else {
			// non zero files will be read.
			if (folder.length() > 0 && !folder.getName().endsWith("")) {
				result.put((relativeParent.length() <= 0 ? folder.getName()
						: relativeParent + "/" + folder.getName()), folder);
			}
		}
	}

	/**
	 * A recursive method to walk the entire folder structure. Each directory is
	 * passed to the handler before its entries, which are sorted with the given
	 * comparator or in natural order when none is given.
	 * 
	 * @param relativeParent path of the parent relative to the walk root.
	 * @param folder         file or folder to walk.
	 * @param ignoreHidden   skips hidden files when set.
	 * @param handler        receives every walked entry.
	 * @param comparator     sort order of the entries, may be null.
	 */
	public static void walkFiles(String relativeParent, File folder, boolean ignoreHidden,
			final PairHandler handler, final Comparator comparator) {
		// walking through files is a simple loop operation
		if (folder.isFile()) {
			try {
				if (!ignoreHidden || !folder.isHidden()) {
					handler.handle(relativeParent, folder);
				}
			} catch (Exception e1) {
			}
		} else {
			handler.handle(relativeParent, folder);
			File[] dirFiles = null;
			try {
				dirFiles = folder.listFiles();
				if (comparator == null) {
					Arrays.sort(dirFiles);
				} else {
					Arrays.sort(dirFiles, comparator);
				}
				for (File df : dirFiles) {
					walkFiles((relativeParent.length() <= 0 ? folder.getName()
							: relativeParent + "/" + folder.getName()), df, ignoreHidden, handler,
							comparator);
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Walk the matching files through the entire folder structure. Each folder is
	 * passed to the callback with its collected information before its child
	 * folders are walked.
	 * 
	 * @param folder
	 * @param goodNamePattern
	 * @param callback
	 * @param comparator
	 */
	public static void walkMatching(File folder, Pattern goodNamePattern, PairHandler callback,
			Comparator comparator) {
		try {
			// walking through directories is usually a recursive operation
			FolderInfo folderInfo = new FolderInfo(folder, goodNamePattern, comparator);
			callback.handle(folder, folderInfo);
			for (File df : (List<File>) folderInfo.children) {
				try {
					walkMatching(df, goodNamePattern, callback, comparator);
				} catch (Exception ex) {
				}
				try {
					Thread.currentThread().yield();
				} catch (Exception ignr) {
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Get the relative path
	 * 
	 * @param parent
	 * @param file
	 * @return
	 */
	public static String relativePath(File parent, File file) {
		String result = "";
		try {
			result = parent.toURI().relativize(file.toURI()).getPath();
			// strip the file name if it is a file
			if (file.isFile()) {
				result = result.substring(0, result.lastIndexOf(file.getName()));
			}
			// tidy the inconsistency in the format
			// final slash to be removed from the path
			if (result.endsWith("/")) {
				result = result.substring(0, result.lastIndexOf("/"));
			} else if (result.endsWith("\\")) {
				result = result.substring(0, result.lastIndexOf("\\"));
			}
		} catch (Exception e) {
			return "";
		}
		return result;
	}

	/**
	 * Checks if the given file name is an image file name
	 * 
	 * @param name
	 * @return true if the filename is image
	 */
	public static boolean isImageName(String name) {
		String filename = name.toLowerCase();
		try {
			if (filename.matches(imageRegex))
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Randomly generates a five character alphanumeric string
	 * 
	 * @return string
	 */
	public static String randomString(int length) {
		char[] ALPHA_NUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		StringBuilder s = new StringBuilder(5);
		for (int i = 0; i < 5; i++) {
			s.append(ALPHA_NUMERIC[random.nextInt(36)]);
		}
		return s.toString();
	}

	/**
	 * Round a number to two decimal places
	 * 
	 * @return rounded value
	 */
	private static double roundTwoDecimals(Number value, int places) {

		return Double.valueOf(sizeFormat.format(value));
	}
	
	
	/**
	 * Checks if file exists and readable
	 * 
	 * @param file
	 * @return true/false
	 */
	public static boolean isReadable(File file) {
		boolean result;
		if (result = file.exists())
			result = file.canRead();
		return result;
	}

	/**
	 * Delete file quietly
	 * 
	 * @param file
	 */
	public static void deleteQuietly(File file) {
		try {
			boolean success = file.delete();
			if (!success) {
				Log.log("failed to delete file:" + file.getAbsolutePath() + ", length:" + file.length()
						+ ", modified:" + new Date(file.lastModified()) + ", readable?:"
						+ file.canRead() + ", writable?:" + file.canWrite(), LogLevel.WARNING);
			}
		} catch (Exception ex) {
			if (null != file) {
				file.deleteOnExit();
				Log.log("expn.failed to delete file:" + file + ", err:" + ex.getMessage(), LogLevel.ERROR);
			}
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
