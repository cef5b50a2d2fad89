/*
 * Builds 8-bit signed mono big-endian sine tones at 8192 samples per second, with linear fade in
 * and fade out, and can play them on a system audio line. The short overloads default to 400 Hz,
 * 1% fades and amplitude 127, the largest value a signed byte holds.
 */
package de.dramerex.robotics.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public final class SineWavePlayer {

    private static final int SAMPLE_RATE = 8192;

    public static void playSineWave(int duration) throws LineUnavailableException {
        playSineWave(400, duration, 0.01f, 0.01f, 127);
    }

    public static void playSineWave(double frequency, int duration) throws LineUnavailableException {
        playSineWave(frequency, duration, 0.01f, 0.01f, 127);
    }

    public static void playSineWave(double frequency, int duration, float fadeInPercentage, float fadeOutPercentage, float maximalAmplitude)
            throws LineUnavailableException {
        AudioFormat af = new AudioFormat(SAMPLE_RATE, 8, 1, true, true);
        SourceDataLine line = AudioSystem.getSourceDataLine(af);
        try {
            // The line buffer is SAMPLE_RATE bytes, one second of audio. drain blocks until
            // everything is played, and the finally block closes the line even if writing fails.
            line.open(af, SAMPLE_RATE);
            line.start();

            byte[] output = createSinWaveBuffer(frequency, duration, fadeInPercentage, fadeOutPercentage, maximalAmplitude);

            line.write(output, 0, output.length);
            line.drain();
        } finally {
            line.close();
        }
    }

    public static byte[] createSinWaveBuffer(double frequency, int duration, float fadeInPercentage, float fadeOutPercentage, float maximalAmplitude)
            throws LineUnavailableException {

        if ((fadeInPercentage + fadeOutPercentage) > 1) {
            throw new IllegalArgumentException("Sum of fading durations exceeded maximum of 1: " + (fadeInPercentage + fadeOutPercentage));
        }

        // Converts milliseconds to samples, so 500 ms gives 4096 samples.
        int samples = duration * SAMPLE_RATE / 1000;
        int fadeIn = (int) (fadeInPercentage * samples);
        int fadeOut = (int) (fadeOutPercentage * samples);
        // Float division, so a zero-length fade yields an infinite step instead of throwing.
        float ampInStep = maximalAmplitude / fadeIn;
        float ampOutStep = maximalAmplitude / fadeOut;
        // From here on fadeOut is the index where fading out starts, not a length.
        fadeOut = samples - fadeOut;

        byte[] output = new byte[samples];

        double period = (double) SAMPLE_RATE / frequency;
        float amplitude = 0f;
        boolean disableFading = false;

        // If either fade is zero samples long, both ramps are skipped and the whole tone plays at
        // full amplitude. With 100 ms and 1%, there are 819 samples and 8-sample fades, each step
        // 127/8 = 15.875.
        if (Float.isInfinite(ampInStep) || ampInStep == 0 || ampOutStep == 0 || Float.isInfinite(ampOutStep)) {
            amplitude = maximalAmplitude;
            disableFading = true;
        }

        for (int i = 0; i < output.length; i++) {
            double angle = 2.0 * Math.PI * i / (period);

            if (!disableFading) {
                if (i < fadeIn) {
                    amplitude += ampInStep;
                } else if (i >= fadeOut) {
                    amplitude -= ampOutStep;
                }
            }

            // The cast truncates toward zero.
            output[i] = (byte) (Math.sin(angle) * amplitude);
        }

        return output;
    }

}
