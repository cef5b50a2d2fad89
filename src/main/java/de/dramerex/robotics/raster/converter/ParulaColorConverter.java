/*
 * Builds a 64-stop gradient from dark blue through blue, teal and green to yellow. Each stop is
 * given as float RGB components in [0, 1], and java.awt.Color turns these into 8-bit channels. The
 * stops then go through the ordinary linear blending of RgbColorConverter.
 */
package de.dramerex.robotics.raster.converter;

import java.awt.Color;

public class ParulaColorConverter extends RgbColorConverter {

    public ParulaColorConverter() {
        // With 64 stops, neighboring stops are 1/63 apart in value, so 0.5 falls at index 31.5,
        // halfway between the 32nd and 33rd stops.
        super(false);
        // The first stop is the color for value 0 and for any value below it. Color rounds each
        // component times 255, so 0.2081 becomes 53.
        addColor(new Color(0.2081f, 0.1663f, 0.5292f));
        addColor(new Color(0.2116f, 0.1898f, 0.5777f));
        addColor(new Color(0.2123f, 0.2138f, 0.6270f));
        addColor(new Color(0.2081f, 0.2386f, 0.6771f));
        addColor(new Color(0.1959f, 0.2645f, 0.7279f));
        addColor(new Color(0.1707f, 0.2919f, 0.7792f));
        addColor(new Color(0.1253f, 0.3242f, 0.8303f));
        addColor(new Color(0.0591f, 0.3598f, 0.8683f));
        addColor(new Color(0.0117f, 0.3875f, 0.8820f));
        addColor(new Color(0.0060f, 0.4086f, 0.8828f));
        addColor(new Color(0.0165f, 0.4266f, 0.8786f));
        addColor(new Color(0.0329f, 0.4430f, 0.8720f));
        addColor(new Color(0.0498f, 0.4586f, 0.8641f));
        addColor(new Color(0.0629f, 0.4737f, 0.8554f));
        addColor(new Color(0.0723f, 0.4887f, 0.8467f));
        addColor(new Color(0.0779f, 0.5040f, 0.8384f));
        addColor(new Color(0.0793f, 0.5200f, 0.8312f));
        addColor(new Color(0.0749f, 0.5375f, 0.8263f));
        addColor(new Color(0.0641f, 0.5570f, 0.8240f));
        addColor(new Color(0.0488f, 0.5772f, 0.8228f));
        addColor(new Color(0.0343f, 0.5966f, 0.8199f));
        addColor(new Color(0.0265f, 0.6137f, 0.8135f));
        addColor(new Color(0.0239f, 0.6287f, 0.8038f));
        addColor(new Color(0.0231f, 0.6418f, 0.7913f));
        addColor(new Color(0.0228f, 0.6535f, 0.7768f));
        addColor(new Color(0.0267f, 0.6642f, 0.7607f));
        addColor(new Color(0.0384f, 0.6743f, 0.7436f));
        addColor(new Color(0.0590f, 0.6838f, 0.7254f));
        addColor(new Color(0.0843f, 0.6928f, 0.7062f));
        addColor(new Color(0.1133f, 0.7015f, 0.6859f));
        addColor(new Color(0.1453f, 0.7098f, 0.6646f));
        addColor(new Color(0.1801f, 0.7177f, 0.6424f));
        addColor(new Color(0.2178f, 0.7250f, 0.6193f));
        addColor(new Color(0.2586f, 0.7317f, 0.5954f));
        // Across the middle stops red climbs steadily while blue falls, carrying the gradient from
        // teal through green.
        addColor(new Color(0.3022f, 0.7376f, 0.5712f));
        addColor(new Color(0.3482f, 0.7424f, 0.5473f));
        addColor(new Color(0.3953f, 0.7459f, 0.5244f));
        addColor(new Color(0.4420f, 0.7481f, 0.5033f));
        addColor(new Color(0.4871f, 0.7491f, 0.4840f));
        addColor(new Color(0.5300f, 0.7491f, 0.4661f));
        addColor(new Color(0.5709f, 0.7485f, 0.4494f));
        addColor(new Color(0.6099f, 0.7473f, 0.4337f));
        addColor(new Color(0.6473f, 0.7456f, 0.4188f));
        addColor(new Color(0.6834f, 0.7435f, 0.4044f));
        addColor(new Color(0.7184f, 0.7411f, 0.3905f));
        addColor(new Color(0.7525f, 0.7384f, 0.3768f));
        addColor(new Color(0.7858f, 0.7356f, 0.3633f));
        addColor(new Color(0.8185f, 0.7327f, 0.3498f));
        addColor(new Color(0.8507f, 0.7299f, 0.3360f));
        addColor(new Color(0.8824f, 0.7274f, 0.3217f));
        addColor(new Color(0.9139f, 0.7258f, 0.3063f));
        addColor(new Color(0.9450f, 0.7261f, 0.2886f));
        // Near here red peaks and then eases off slightly while green keeps rising, bending the
        // gradient toward yellow.
        addColor(new Color(0.9739f, 0.7314f, 0.2666f));
        addColor(new Color(0.9938f, 0.7455f, 0.2403f));
        addColor(new Color(0.9990f, 0.7653f, 0.2164f));
        addColor(new Color(0.9955f, 0.7861f, 0.1967f));
        addColor(new Color(0.9880f, 0.8066f, 0.1794f));
        addColor(new Color(0.9789f, 0.8271f, 0.1633f));
        addColor(new Color(0.9697f, 0.8481f, 0.1475f));
        addColor(new Color(0.9626f, 0.8705f, 0.1309f));
        addColor(new Color(0.9589f, 0.8949f, 0.1132f));
        addColor(new Color(0.9598f, 0.9218f, 0.0948f));
        addColor(new Color(0.9661f, 0.9514f, 0.0755f));
        // The last stop is the color for value 1 and above, because the next index would run past
        // the list.
        addColor(new Color(0.9763f, 0.9831f, 0.0538f));
    }

}
