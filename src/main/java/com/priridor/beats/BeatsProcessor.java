package com.priridor.beats;

/**
 * The amplification stage of the heart-sound recorder. Each 16-bit sample is multiplied by the
 * pre-amplification gain, freed of its DC offset, smoothed by a low-pass filter that keeps the
 * heart sounds, then multiplied by the post-amplification gain. Both gains clip to the 16-bit
 * range. One instance serves one recording, because the filters keep state between buffers.
 */
public class BeatsProcessor {

    private static final float DEFAULT_AMP = 5F;

    // Cut-off frequencies of the DC blocker and of the low-pass filter, in Hz.
    private static final double HIGH_PASS_HZ = 20;
    private static final double LOW_PASS_HZ = 500;

    private static float preAmpDefault = DEFAULT_AMP;
    private static float postAmpDefault = DEFAULT_AMP;

    private final float preAmp;
    private final float postAmp;
    private final float highPassPole;
    private final float lowPassAlpha;

    private float lastIn;
    private float lastHighPass;
    private float lastLowPass;

    public BeatsProcessor(int sampleRate, float preAmp, float postAmp) {
        this.preAmp = preAmp;
        this.postAmp = postAmp;
        double dt = 1.0 / sampleRate;
        highPassPole = (float) Math.exp(-2 * Math.PI * HIGH_PASS_HZ * dt);
        double rc = 1 / (2 * Math.PI * LOW_PASS_HZ);
        lowPassAlpha = (float) (dt / (rc + dt));
    }

    public static void setPreAmpDefault(float preAmp) {
        preAmpDefault = preAmp;
    }

    public static void setPostAmpDefault(float postAmp) {
        postAmpDefault = postAmp;
    }

    public static float getPreAmpDefault() {
        return preAmpDefault;
    }

    public static float getPostAmpDefault() {
        return postAmpDefault;
    }

    /**
     * Processes the first length samples of buffer in place.
     */
    public void process(short[] buffer, int length) {
        for (int i = 0; i < length; i++) {
            float in = clip(buffer[i] * preAmp);

            // y[n] = x[n] - x[n-1] + p * y[n-1] removes the offset the microphone adds
            float highPass = in - lastIn + highPassPole * lastHighPass;
            lastIn = in;
            lastHighPass = highPass;

            lastLowPass += lowPassAlpha * (highPass - lastLowPass);

            buffer[i] = (short) Math.round(clip(lastLowPass * postAmp));
        }
    }

    private static float clip(float sample) {
        if (sample > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (sample < Short.MIN_VALUE) return Short.MIN_VALUE;
        return sample;
    }
}
