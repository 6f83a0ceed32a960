package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.LEAEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Stand-in for the maker's javarose SGCipher: SEED, ARIA, AES and LEA block ciphers in ECB, CBC,
 * CFB, OFB and CTR mode with no, zero or PKCS7 padding, done by BouncyCastle.
 */
public class SGCipher {

	private int algorithm;
	private int mode;
	private int padding;
	private int bitBlockSize;

	public SGCipher(int algorithm) {
		this(algorithm, 2122, 2132, 0);
	}

	public SGCipher(int algorithm, int mode, int padding, int bitBlockSize) {
		this.algorithm = algorithm;
		this.mode = mode;
		this.padding = padding;
		this.bitBlockSize = bitBlockSize;
	}

	public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws SGException {
		return process(true, data, key, iv);
	}

	public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws SGException {
		return process(false, data, key, iv);
	}

	private byte[] process(boolean forEncryption, byte[] data, byte[] key, byte[] iv) throws SGException {
		BufferedBlockCipher cipher = createCipher();
		try {
			CipherParameters params = new KeyParameter(key);
			if (mode != 2121) {
				params = new ParametersWithIV(params, iv);
			}
			cipher.init(forEncryption, params);
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			byte[] ret = new byte[len];
			System.arraycopy(out, 0, ret, 0, len);
			return ret;
		} catch (Exception e) {
			throw new SGException("cipher." + (forEncryption ? "encrypt" : "decrypt") + " failed: " + e.getMessage());
		}
	}

	private BufferedBlockCipher createCipher() throws SGException {
		BlockCipher engine = null;
		switch (algorithm) {
		case 2111:
			engine = new SEEDEngine();
			break;
		case 2112:
			engine = new ARIAEngine();
			break;
		case 2113:
			engine = AESEngine.newInstance();
			break;
		case 2114:
			engine = new LEAEngine();
			break;
		default:
			throw new SGException("cipher.unsupported algorithm " + algorithm);
		}

		int bits = bitBlockSize == 0 ? engine.getBlockSize() * 8 : bitBlockSize;
		BlockCipher blockMode = null;
		switch (mode) {
		case 2121:
			blockMode = engine;
			break;
		case 2122:
			blockMode = CBCBlockCipher.newInstance(engine);
			break;
		case 2123:
			blockMode = CFBBlockCipher.newInstance(engine, bits);
			break;
		case 2124:
			blockMode = new OFBBlockCipher(engine, bits);
			break;
		case 2125:
			blockMode = SICBlockCipher.newInstance(engine);
			break;
		default:
			throw new SGException("cipher.unsupported mode " + mode);
		}

		switch (padding) {
		case 2130:
			return new DefaultBufferedBlockCipher(blockMode);
		case 2131:
			return new PaddedBufferedBlockCipher(blockMode, new ZeroBytePadding());
		case 2132:
			return new PaddedBufferedBlockCipher(blockMode, new PKCS7Padding());
		default:
			throw new SGException("cipher.unsupported padding " + padding);
		}
	}
}
