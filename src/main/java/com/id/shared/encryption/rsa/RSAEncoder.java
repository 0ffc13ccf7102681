/*
 * Wraps one key of an RSA pair and applies modPow with its exponent and modulus in both encrypt
 * and decrypt, so the direction of a call depends only on the key passed in. NumberCoder carries
 * block values to and from base-62 text. Block size and digit count are both derived from the
 * modulus, so both sides of a key pair agree on them.
 */
package com.id.shared.encryption.rsa;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Encrypts texts in the licence-unit format: the text's bytes (ISO-8859-1), zero bytes, the MD5
 * of the text and its length as a 4-byte big-endian int fill whole blocks of
 * (modulus.bitLength() - 1) / 8 bytes. Each block m becomes m^exponent mod modulus in base 62,
 * left-padded to the digit count of the modulus. decrypt reverses this with the other key of the
 * pair and checks length and MD5.
 */
public class RSAEncoder {

	private static final int MD5_LENGTH = 16;

	private static final int LENGTH_FIELD = 4;

	private final RSAKey key;

	private final NumberCoder coder;

	private final int blockSize;

	private final int blockDigits;

	public RSAEncoder(RSAKey key) throws RSAException {
		try {
			this.key = key;
			this.coder = new NumberCoder(RSAKey.BASE);
			// For example, a 1024-bit modulus gives (1024 - 1) / 8 = 127-byte blocks, which keeps
			// every block value below the modulus.
			this.blockSize = (key.getModulus().bitLength() - 1) / 8;
			this.blockDigits = coder.number2String(key.getModulus()).length();
		} catch (NumberCoderException | RuntimeException e) {
			throw new RSAException("Unusable key", e);
		}
		// A block must be longer than the 20 trailer bytes; even so, the trailer may span two
		// blocks.
		if (blockSize <= MD5_LENGTH + LENGTH_FIELD) {
			throw new RSAException("Key too short");
		}
	}

	public String encrypt(String text) throws RSAException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		int length = bytes.length + MD5_LENGTH + LENGTH_FIELD;
		// Rounds up to whole blocks: 5 text bytes with blockSize 127 give 25, plus 102, making
		// 127.
		length += (blockSize - length % blockSize) % blockSize;
		ByteBuffer buffer = ByteBuffer.allocate(length);
		// The zero bytes between the text and the trailer come from allocate; only the position
		// moves.
		buffer.put(bytes).position(length - MD5_LENGTH - LENGTH_FIELD);
		buffer.put(md5(bytes)).putInt(bytes.length);
		StringBuilder sb = new StringBuilder();
		try {
			for (int offset = 0; offset < length; offset += blockSize) {
				BigInteger m = NumberCoder.bytesToBigInt(Arrays.copyOfRange(buffer.array(), offset, offset + blockSize));
				// Padding every block to blockDigits gives fixed-width chunks, which decrypt cuts
				// apart by length alone.
				sb.append(coder.number2String(m.modPow(key.getExponent(), key.getModulus()), blockDigits));
			}
		} catch (NumberCoderException e) {
			throw new RSAException("Cannot encrypt", e);
		}
		return sb.toString();
	}

	public String decrypt(String cipherText) throws RSAException {
		if (cipherText == null || cipherText.isEmpty() || cipherText.length() % blockDigits != 0) {
			throw new RSAException("Wrong length");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int offset = 0; offset < cipherText.length(); offset += blockDigits) {
				BigInteger c = coder.string2Number(cipherText.substring(offset, offset + blockDigits));
				BigInteger m = c.modPow(key.getExponent(), key.getModulus());
				// A value wider than blockSize bytes cannot have come from a block.
				if (m.bitLength() > blockSize * 8) {
					throw new RSAException("Block out of range");
				}
				// toByteArray may add a sign byte or drop leading zeros; copying its last n bytes
				// right-aligned restores exactly blockSize bytes.
				byte[] raw = m.toByteArray();
				int n = Math.min(raw.length, blockSize);
				byte[] block = new byte[blockSize];
				System.arraycopy(raw, raw.length - n, block, blockSize - n, n);
				out.write(block, 0, blockSize);
			}
		} catch (NumberCoderException e) {
			throw new RSAException("Not a cipher text", e);
		}
		byte[] plain = out.toByteArray();
		// The last four bytes hold the text length; any bytes between the text and the MD5 are
		// padding.
		int textLength = ByteBuffer.wrap(plain, plain.length - LENGTH_FIELD, LENGTH_FIELD).getInt();
		// Keeps copyOf from taking trailer bytes or failing on a negative length.
		if (textLength < 0 || textLength > plain.length - MD5_LENGTH - LENGTH_FIELD) {
			throw new RSAException("Wrong text length");
		}
		byte[] bytes = Arrays.copyOf(plain, textLength);
		int md5Offset = plain.length - MD5_LENGTH - LENGTH_FIELD;
		if (!Arrays.equals(md5(bytes), Arrays.copyOfRange(plain, md5Offset, md5Offset + MD5_LENGTH))) {
			throw new RSAException("Checksum does not match");
		}
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private static byte[] md5(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to occur.
			throw new IllegalStateException(e);
		}
	}
}
