/*
 * Checks SineWavePlayer.createSinWaveBuffer by its byte samples. It tests the buffer length, peak
 * amplitudes during fade-in, plateau and fade-out, and counts rising zero crossings to check the
 * frequency. Fade fractions that overlap are rejected.
 */
package de.dramerex.robotics.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SineWavePlayerTest {

	/**
	 * Largest absolute sample in [from, to); Math.abs works on the promoted int, so -128 counts as
	 * 128.
	 */
	private static int peak(byte[] samples, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(samples[i]));
		}
		return peak;
	}

	@Test
	void sineToneRisesAndFadesAtTheGivenFrequency() throws Exception {
		// 500 ms at 8192 samples/s, 10% (409 samples) fading in and out.
		byte[] samples = SineWavePlayer.createSinWaveBuffer(400, 500, 0.1f, 0.1f, 100);
		// 8192 samples/s for 0.5 s gives 4096 bytes, one per sample.
		assertEquals(4096, samples.length);
		assertTrue(peak(samples, 0, 40) < 12, "starts quietly");
		assertTrue(peak(samples, 180, 220) > 40 && peak(samples, 180, 220) < 60, "halfway up");
		// The plateau lies between the fade-in end at 409 and the fade-out start at 4096 - 409 =
		// 3687, and reaches the requested amplitude of 100.
		assertTrue(peak(samples, 409, 3687) >= 99 && peak(samples, 409, 3687) <= 100, "full amplitude");
		assertTrue(peak(samples, 4056, 4096) < 12, "ends quietly");
		int rising = 0;
		for (int i = 1; i < samples.length; i++) {
			if (samples[i - 1] < 0 && samples[i] >= 0) {
				rising++;
			}
		}
		// 400 Hz for 0.5 s gives about 200 periods, each with one rise through zero.
		assertTrue(Math.abs(rising - 200) <= 2, "400 Hz for 0.5 s: " + rising);

		// Without fades the tone starts at full amplitude.
		assertTrue(peak(SineWavePlayer.createSinWaveBuffer(400, 500, 0, 0, 127), 0, 20) >= 120);
		// A fade-in of 0.6 and a fade-out of 0.5 together cover more than the whole tone.
		assertThrows(IllegalArgumentException.class, () -> SineWavePlayer.createSinWaveBuffer(400, 500, 0.6f, 0.5f, 127));
	}
}
