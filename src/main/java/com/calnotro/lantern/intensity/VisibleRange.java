/*
 * Converts between a lantern's intensity in candela and the night range in nautical miles it
 * reaches through air of a chosen transmissivity, and between peak and effective candela for a
 * flash code. convertRangeToRequiredCandela evaluates the range formula directly, and
 * convertCandelaToRangeNm inverts that same formula by stepping the range upward. The two flash
 * conversions divide or multiply by the same on-time ratio, so each undoes the other whenever a
 * flash characteristic is present.
 */
package com.calnotro.lantern.intensity;

import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternFlashCode;

public class VisibleRange {
    private final static int[] INTENSITY_NIGHTRANGE_at_0_68 = {0,1,6,20,52,118,250,500,960,1788,3245,5775,10106,17442,29748,50220,84028,139499,229990,376845};
    private final static int[] INTENSITY_NIGHTRANGE_at_0_74 = {0,1,5,16,37,78,151,277,489,835,1394,2278,3664,5811,9107,14127,21720,33135,50200,75584,113175,168616,250076,369361};
    private final static int[] INTENSITY_NIGHTRANGE_at_0_7411 = {0,1,5,16,37,77,149,274,483,824,1373,2242,3599,5700,8919,13816,21210,32309,48875,73481,109863,163437,242036,356955};
    private final static int[] INTENSITY_NIGHTRANGE_at_0_85 = {0,1,4,10,21,39,66,105,162,240,349,496,695,959,1309,1767,2366,3142,4144,5431,7080,9183,11857,15246,19530,24931,31724,40248,50923,64265,80910};

    // Required intensity = RangeConstant * BackGroundLightingThreshold * range^2 * transmissivity^(-range)
    private static double RangeConstant = 3.429904E6;

    private static double BackGroundLightingThreshold = 2.0E-7d;

    /**
     * Lower transmissivity makes the power term grow faster with range, so the same range needs
     * more candela; toString gives the decimal label for display.
     */
    public enum Transmissivity {
        TRANSMISSIVITY_0_7411(0.7411, "0.7411"),
        TRANSMISSIVITY_0_68(0.68, "0.68"),
        TRANSMISSIVITY_0_74(0.74, "0.74"),
        TRANSMISSIVITY_0_85(0.85, "0.85");

        private double transmissivity;
        private String label;

        Transmissivity(double transmissivity, String label) {
            this.transmissivity = transmissivity;
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public double getTransmissivity() {
            return transmissivity;
        }
    };

    public static double convertRangeToRequiredCandela(double desiredRangeNm, Transmissivity transmissivity) {
        // Worked example at 0.74 and 2 nm: the product of the two constants is 0.68598, times 2^2
        // = 2.744, divided by 0.74^2 = 0.5476, giving about 5.01 cd; at 1 nm the same steps give
        // about 0.93 cd.
        return RangeConstant * BackGroundLightingThreshold * Math.pow(desiredRangeNm, 2) * Math.pow(transmissivity.getTransmissivity(), -desiredRangeNm);
    }

    /**
     * Steps the range up by 0.1 nm until the formula reaches the requested candela, then backs off
     * one step, so the result is the last step whose intensity was still below it; 5 cd at 0.74
     * first reaches 5.01 at 2.0 nm and returns 1.9. A candela of zero or less exits at once and
     * returns -0.1. The loop runs once per 0.1 nm of range, and repeated addition of 0.1 can leave
     * small floating-point error in the result.
     */
    public static double convertCandelaToRangeNm(double candela, Transmissivity transmissivity) {
        boolean done = false;
        double estimatedIntensity = 0;
        double rangeNM = 0.0d;
        while (!done) {
            if (estimatedIntensity < candela) { // Intensity increases with range; so stop short.
                rangeNM += 0.1;
                estimatedIntensity = RangeConstant * BackGroundLightingThreshold * Math.pow(rangeNM, 2) * Math.pow(transmissivity.getTransmissivity(), -rangeNM);
            } else {
                rangeNM -= 0.1;
                done = true;
            }
        }
        return rangeNM;
    }


    /**
     * The longest on-time is converted from 50 ms units to 10 ms units (t), and effective = peak *
     * t / (t + 20). A 500 ms flash gives t = 50, so 100 cd peak becomes 100 * 50 / 70, about 71.4
     * cd. An on-time below one 50 ms unit keeps the peak value unchanged, and a null code or
     * characteristic returns 0.
     */
    public static double convertPeakCandelaToEffectiveCandela(double peakCandela, LanternFlashCode fc) {

        double effectiveCandela = 0.0d;
        if (fc != null) {
            LanternFlashCharacteristic character = fc.getFlashCharacteristic();
            if (character != null) {
                int longestFlash10ms = character.getLongestOnTime50ms() * 5;
                if (longestFlash10ms < 5) {
                    effectiveCandela = peakCandela;
                } else {
                    effectiveCandela = peakCandela * longestFlash10ms;
                    effectiveCandela /= (longestFlash10ms + 20);
                }
            }
        }

        return effectiveCandela;
    }

    /**
     * Reverses the ratio above, peak = effective * (t + 20) / t, so 71.4 cd effective at t = 50
     * gives back about 100 cd. A null characteristic returns 0.
     */
    public static double convertEffectiveCandelaToPeakCandela(double effectiveCandela, LanternFlashCode fc) {
        double peakCandela = 0.0d;
        LanternFlashCharacteristic character = fc.getFlashCharacteristic();
        if (character != null) {
            int longestFlash10ms = character.getLongestOnTime50ms() * 5;
            if (longestFlash10ms < 5) {
                peakCandela = effectiveCandela;
            } else {
                peakCandela = effectiveCandela * (longestFlash10ms + 20);
                peakCandela /= longestFlash10ms;
            }
        }
        return peakCandela;
    }

}
