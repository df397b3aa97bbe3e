/*
 * Stand-in for the VisualOn AAC encoder binding (com.sinaapp.bashell), which no package registry
 * serves. A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.sinaapp.bashell;

/**
 * The native AAC encoder is not rebuilt: Enc hands back the 16-bit PCM it is given unchanged, so a
 * recording is kept as raw audio.
 */
public class VoAACEncoder {
	private boolean open;

	/**
	 * The arguments are ignored here; the native encoder is configured from them.
	 */
	public int Init(int sampleRate, int bitRate, short channels, short adts) {
		open = true;
		return 0;
	}

	public byte[] Enc(byte[] pcm) {
		return open ? pcm.clone() : new byte[0];
	}

	public int Uninit() {
		open = false;
		return 0;
	}
}
