/*
 * Turns a time-ordered list of player event logs into a ProfileParams session and derives numeric
 * summaries from it. buildSession walks the events once, keeping a playback offset that skips
 * stalls and ad time. It records stall start offsets, stall waits and resolution switches, each
 * switch with a pixel count and a bitrate that is either given or derived through
 * resolutionToPixelsScaled and scaleByProvider. computeStats reads that profile into a fixed
 * 14-element array, taking per-second video scores from a static list built on first use and
 * computing audio scores anew on each call. The list is shared by every instance and every
 * profile, so resetCache must run before a different session is scored.
 */
package app.tree;

import androidx.annotation.Nullable;

import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FrameStats {

    /**
     * Clamps a cubic in r to the range 1.05 to 4.9, so the result never leaves that range. At r =
     * 0 the cubic gives 1.05. At r = 50 it gives 1.05 + 1.925 - 0.175 = 2.8, and at r = 100 it
     * gives 4.9.
     */
    public static double toMos(double r) {
        return Math.min( Math.max(1.05 + 3.85 * r / 100 + (r - 60) * r * (100 - r) * 7e-06, 1.05), 4.9);
    }

    /**
     * Lookup table from a value on the toMos scale (key) to the r that produces it (value),
     * ascending by key. LinkedHashMap keeps insertion order, so index i of keySet and of values
     * always refers to the same entry. The entries follow toMos: toMos(50) = 2.8 and the table
     * holds 2.800000 -> 50.0, and toMos(100) = 4.9 is the last key. Between the first two keys the
     * value jumps from 0.0 to 3.2.
     */
    private static LinkedHashMap<Double, Double> mosTable = new LinkedHashMap<Double, Double>()
    {
        {
            put(1.05,0.0);put(1.050039,3.2);put(1.050395,3.3);put(1.050772,3.4);put(1.051170,3.5);put(1.051589,3.6);put(1.052028,3.7);
            put(1.052489,3.8);put(1.052970,3.9);put(1.053472,4.0);put(1.053995,4.1);put(1.054538,4.2);put(1.055102,4.3);put(1.055687,4.4);
            put(1.056292,4.5);put(1.056918,4.6);put(1.057564,4.7);put(1.058231,4.8);put(1.058918,4.9);put(1.059625,5.0);put(1.060353,5.1);
            put(1.061101,5.2);put(1.061869,5.3);put(1.062657,5.4);put(1.063465,5.5);put(1.064294,5.6);put(1.065142,5.7);put(1.066011,5.8);
            put(1.066900,5.9);put(1.067808,6.0);put(1.068736,6.1);put(1.069685,6.2);put(1.070652,6.3);put(1.071640,6.4);put(1.072648,6.5);
            put(1.073675,6.6);put(1.074721,6.7);put(1.075788,6.8);put(1.076874,6.9);put(1.077979,7.0);put(1.079104,7.1);put(1.080248,7.2);
            put(1.081412,7.3);put(1.082595,7.4);put(1.083797,7.5);put(1.085018,7.6);put(1.086259,7.7);put(1.087519,7.8);put(1.088798,7.9);
            put(1.090096,8.0);put(1.091413,8.1);put(1.092749,8.2);put(1.094104,8.3);put(1.095478,8.4);put(1.096871,8.5);put(1.098283,8.6);
            put(1.099713,8.7);put(1.101162,8.8);put(1.102630,8.9);put(1.104117,9.0);put(1.105622,9.1);put(1.107146,9.2);put(1.108688,9.3);
            put(1.110249,9.4);put(1.111828,9.5);put(1.113426,9.6);put(1.115042,9.7);put(1.116676,9.8);put(1.118329,9.9);put(1.120000,10.0);
            put(1.121689,10.1);put(1.123396,10.2);put(1.125122,10.3);put(1.126865,10.4);put(1.128627,10.5);put(1.130406,10.6);put(1.132203,10.7);
            put(1.134019,10.8);put(1.135852,10.9);put(1.137703,11.0);put(1.139572,11.1);put(1.141458,11.2);put(1.143363,11.3);put(1.145284,11.4);
            put(1.147224,11.5);put(1.149181,11.6);put(1.151156,11.7);put(1.153148,11.8);put(1.155157,11.9);put(1.157184,12.0);put(1.159228,12.1);
            put(1.161290,12.2);put(1.163369,12.3);put(1.165465,12.4);put(1.167578,12.5);put(1.169709,12.6);put(1.171856,12.7);put(1.174021,12.8);
            put(1.176202,12.9);put(1.178401,13.0);put(1.180617,13.1);put(1.182849,13.2);put(1.185098,13.3);put(1.187364,13.4);put(1.189647,13.5);
            put(1.191947,13.6);put(1.194263,13.7);put(1.196596,13.8);put(1.198946,13.9);put(1.201312,14.0);put(1.203695,14.1);put(1.206094,14.2);
            put(1.208509,14.3);put(1.210941,14.4);put(1.213390,14.5);put(1.215854,14.6);put(1.218335,14.7);put(1.220832,14.8);put(1.223346,14.9);
            put(1.225875,15.0);put(1.228421,15.1);put(1.230982,15.2);put(1.233560,15.3);put(1.236153,15.4);put(1.238763,15.5);put(1.241388,15.6);
            put(1.244030,15.7);put(1.246687,15.8);put(1.249359,15.9);put(1.252048,16.0);put(1.254752,16.1);put(1.257472,16.2);put(1.260208,16.3);
            put(1.262959,16.4);put(1.265725,16.5);put(1.268507,16.6);put(1.271305,16.7);put(1.274117,16.8);put(1.276946,16.9);put(1.279789,17.0);
            put(1.282648,17.1);put(1.285522,17.2);put(1.288411,17.3);put(1.291315,17.4);put(1.294234,17.5);put(1.297169,17.6);put(1.300118,17.7);
            put(1.303083,17.8);put(1.306062,17.9);put(1.309056,18.0);put(1.312065,18.1);put(1.315089,18.2);put(1.318127,18.3);put(1.321181,18.4);
            put(1.324249,18.5);put(1.327331,18.6);put(1.330428,18.7);put(1.333540,18.8);put(1.336666,18.9);put(1.339807,19.0);put(1.342962,19.1);
            put(1.346132,19.2);put(1.349315,19.3);put(1.352514,19.4);put(1.355726,19.5);put(1.358952,19.6);put(1.362193,19.7);put(1.365448,19.8);
            put(1.368717,19.9);put(1.372000,20.0);put(1.375297,20.1);put(1.378608,20.2);put(1.381933,20.3);put(1.385272,20.4);put(1.388624,20.5);
            put(1.391990,20.6);put(1.395371,20.7);put(1.398764,20.8);put(1.402172,20.9);put(1.405593,21.0);put(1.409028,21.1);put(1.412476,21.2);
            put(1.415938,21.3);put(1.419413,21.4);put(1.422901,21.5);put(1.426403,21.6);put(1.429919,21.7);put(1.433447,21.8);put(1.436989,21.9);
            put(1.440544,22.0);put(1.444112,22.1);put(1.447693,22.2);put(1.451288,22.3);put(1.454895,22.4);put(1.458516,22.5);put(1.462149,22.6);
            put(1.465795,22.7);put(1.469454,22.8);put(1.473126,22.9);put(1.476811,23.0);put(1.480508,23.1);put(1.484219,23.2);put(1.487941,23.3);
            put(1.491677,23.4);put(1.495425,23.5);put(1.499185,23.6);put(1.502958,23.7);put(1.506744,23.8);put(1.510542,23.9);put(1.514352,24.0);
            put(1.518175,24.1);put(1.522009,24.2);put(1.525856,24.3);put(1.529716,24.4);put(1.533587,24.5);put(1.537471,24.6);put(1.541366,24.7);
            put(1.545274,24.8);put(1.549193,24.9);put(1.553125,25.0);put(1.557068,25.1);put(1.561024,25.2);put(1.564991,25.3);put(1.568970,25.4);
            put(1.572960,25.5);put(1.576963,25.6);put(1.580977,25.7);put(1.585002,25.8);put(1.589039,25.9);put(1.593088,26.0);put(1.597148,26.1);
            put(1.601220,26.2);put(1.605303,26.3);put(1.609397,26.4);put(1.613503,26.5);put(1.617620,26.6);put(1.621748,26.7);put(1.625887,26.8);
            put(1.630037,26.9);put(1.634199,27.0);put(1.638372,27.1);put(1.642555,27.2);put(1.646750,27.3);put(1.650955,27.4);put(1.655172,27.5);
            put(1.659399,27.6);put(1.663637,27.7);put(1.667886,27.8);put(1.672146,27.9);put(1.676416,28.0);put(1.680697,28.1);put(1.684988,28.2);
            put(1.689290,28.3);put(1.693603,28.4);put(1.697926,28.5);put(1.702260,28.6);put(1.706603,28.7);put(1.710958,28.8);put(1.715322,28.9);
            put(1.719697,29.0);put(1.724082,29.1);put(1.728477,29.2);put(1.732883,29.3);put(1.737298,29.4);put(1.741723,29.5);put(1.746159,29.6);
            put(1.750604,29.7);put(1.755060,29.8);put(1.759525,29.9);put(1.764000,30.0);put(1.768485,30.1);put(1.772980,30.2);put(1.777484,30.3);
            put(1.781998,30.4);put(1.786522,30.5);put(1.791055,30.6);put(1.795598,30.7);put(1.800150,30.8);put(1.804712,30.9);put(1.809283,31.0);
            put(1.813864,31.1);put(1.818454,31.2);put(1.823053,31.3);put(1.827661,31.4);put(1.832279,31.5);put(1.836906,31.6);put(1.841542,31.7);
            put(1.846187,31.8);put(1.850841,31.9);put(1.855504,32.0);put(1.860176,32.1);put(1.864857,32.2);put(1.869547,32.3);put(1.874246,32.4);
            put(1.878953,32.5);put(1.883669,32.6);put(1.888394,32.7);put(1.893128,32.8);put(1.897870,32.9);put(1.902621,33.0);put(1.907380,33.1);
            put(1.912148,33.2);put(1.916925,33.3);put(1.921709,33.4);put(1.926502,33.5);put(1.931304,33.6);put(1.936114,33.7);put(1.940931,33.8);
            put(1.945758,33.9);put(1.950592,34.0);put(1.955434,34.1);put(1.960285,34.2);put(1.965144,34.3);put(1.970010,34.4);put(1.974885,34.5);
            put(1.979767,34.6);put(1.984657,34.7);put(1.989555,34.8);put(1.994461,34.9);put(1.999375,35.0);put(2.004296,35.1);put(2.009225,35.2);
            put(2.014162,35.3);put(2.019106,35.4);put(2.024058,35.5);put(2.029017,35.6);put(2.033984,35.7);put(2.038958,35.8);put(2.043939,35.9);
            put(2.048928,36.0);put(2.053924,36.1);put(2.058927,36.2);put(2.063938,36.3);put(2.068955,36.4);put(2.073980,36.5);put(2.079012,36.6);
            put(2.084051,36.7);put(2.089097,36.8);put(2.094149,36.9);put(2.099209,37.0);put(2.104276,37.1);put(2.109349,37.2);put(2.114429,37.3);
            put(2.119516,37.4);put(2.124609,37.5);put(2.129710,37.6);put(2.134816,37.7);put(2.139930,37.8);put(2.145050,37.9);put(2.150176,38.0);
            put(2.155309,38.1);put(2.160448,38.2);put(2.165594,38.3);put(2.170745,38.4);put(2.175904,38.5);put(2.181068,38.6);put(2.186239,38.7);
            put(2.191415,38.8);put(2.196598,38.9);put(2.201787,39.0);put(2.206982,39.1);put(2.212183,39.2);put(2.217390,39.3);put(2.222602,39.4);
            put(2.227821,39.5);put(2.233045,39.6);put(2.238275,39.7);put(2.243511,39.8);put(2.248753,39.9);put(2.254000,40.0);put(2.259253,40.1);
            put(2.264511,40.2);put(2.269775,40.3);put(2.275044,40.4);put(2.280319,40.5);put(2.285599,40.6);put(2.290885,40.7);put(2.296176,40.8);
            put(2.301472,40.9);put(2.306773,41.0);put(2.312079,41.1);put(2.317391,41.2);put(2.322708,41.3);put(2.328030,41.4);put(2.333356,41.5);
            put(2.338688,41.6);put(2.344025,41.7);put(2.349366,41.8);put(2.354713,41.9);put(2.360064,42.0);put(2.365420,42.1);put(2.370781,42.2);
            put(2.376146,42.3);put(2.381516,42.4);put(2.386891,42.5);put(2.392270,42.6);put(2.397653,42.7);put(2.403042,42.8);put(2.408434,42.9);
            put(2.413831,43.0);put(2.419232,43.1);put(2.424638,43.2);put(2.430048,43.3);put(2.435462,43.4);put(2.440880,43.5);put(2.446302,43.6);
            put(2.451729,43.7);put(2.457159,43.8);put(2.462594,43.9);put(2.468032,44.0);put(2.473474,44.1);put(2.478921,44.2);put(2.484371,44.3);
            put(2.489825,44.4);put(2.495282,44.5);put(2.500743,44.6);put(2.506208,44.7);put(2.511677,44.8);put(2.517149,44.9);put(2.522625,45.0);
            put(2.528104,45.1);put(2.533587,45.2);put(2.539073,45.3);put(2.544563,45.4);put(2.550055,45.5);put(2.555551,45.6);put(2.561051,45.7);
            put(2.566553,45.8);put(2.572059,45.9);put(2.577568,46.0);put(2.583080,46.1);put(2.588595,46.2);put(2.594113,46.3);put(2.599634,46.4);
            put(2.605158,46.5);put(2.610684,46.6);put(2.616214,46.7);put(2.621746,46.8);put(2.627281,46.9);put(2.632819,47.0);put(2.638359,47.1);
            put(2.643902,47.2);put(2.649448,47.3);put(2.654996,47.4);put(2.660547,47.5);put(2.666100,47.6);put(2.671655,47.7);put(2.677213,47.8);
            put(2.682774,47.9);put(2.688336,48.0);put(2.693901,48.1);put(2.699468,48.2);put(2.705037,48.3);put(2.710608,48.4);put(2.716181,48.5);
            put(2.721756,48.6);put(2.727334,48.7);put(2.732913,48.8);put(2.738494,48.9);put(2.744077,49.0);put(2.749662,49.1);put(2.755248,49.2);
            put(2.760837,49.3);put(2.766427,49.4);put(2.772018,49.5);put(2.777612,49.6);put(2.783206,49.7);put(2.788803,49.8);put(2.794401,49.9);
            put(2.800000,50.0);put(2.805601,50.1);put(2.811203,50.2);put(2.816806,50.3);put(2.822411,50.4);put(2.828017,50.5);put(2.833624,50.6);
            put(2.839232,50.7);put(2.844841,50.8);put(2.850452,50.9);put(2.856063,51.0);put(2.861675,51.1);put(2.867289,51.2);put(2.872903,51.3);
            put(2.878518,51.4);put(2.884134,51.5);put(2.889751,51.6);put(2.895368,51.7);put(2.900986,51.8);put(2.906605,51.9);put(2.912224,52.0);
            put(2.917844,52.1);put(2.923464,52.2);put(2.929085,52.3);put(2.934706,52.4);put(2.940328,52.5);put(2.945950,52.6);put(2.951573,52.7);
            put(2.957195,52.8);put(2.962818,52.9);put(2.968441,53.0);put(2.974064,53.1);put(2.979687,53.2);put(2.985311,53.3);put(2.990934,53.4);
            put(2.996557,53.5);put(3.002181,53.6);put(3.007804,53.7);put(3.013427,53.8);put(3.019049,53.9);put(3.024672,54.0);put(3.030294,54.1);
            put(3.035916,54.2);put(3.041538,54.3);put(3.047159,54.4);put(3.052780,54.5);put(3.058400,54.6);put(3.064020,54.7);put(3.069639,54.8);
            put(3.075257,54.9);put(3.080875,55.0);put(3.086492,55.1);put(3.092109,55.2);put(3.097724,55.3);put(3.103339,55.4);put(3.108953,55.5);
            put(3.114566,55.6);put(3.120178,55.7);put(3.125789,55.8);put(3.131399,55.9);put(3.137008,56.0);put(3.142616,56.1);put(3.148223,56.2);
            put(3.153828,56.3);put(3.159432,56.4);put(3.165035,56.5);put(3.170637,56.6);put(3.176237,56.7);put(3.181836,56.8);put(3.187433,56.9);
            put(3.193029,57.0);put(3.198623,57.1);put(3.204216,57.2);put(3.209807,57.3);put(3.215397,57.4);put(3.220984,57.5);put(3.226570,57.6);
            put(3.232155,57.7);put(3.237737,57.8);put(3.243317,57.9);put(3.248896,58.0);put(3.254473,58.1);put(3.260047,58.2);put(3.265620,58.3);
            put(3.271190,58.4);put(3.276759,58.5);put(3.282325,58.6);put(3.287889,58.7);put(3.293450,58.8);put(3.299010,58.9);put(3.304567,59.0);
            put(3.310122,59.1);put(3.315674,59.2);put(3.321224,59.3);put(3.326771,59.4);put(3.332316,59.5);put(3.337858,59.6);put(3.343398,59.7);
            put(3.348934,59.8);put(3.354469,59.9);put(3.360000,60.0);put(3.365529,60.1);put(3.371054,60.2);put(3.376577,60.3);put(3.382097,60.4);
            put(3.387614,60.5);put(3.393128,60.6);put(3.398639,60.7);put(3.404147,60.8);put(3.409651,60.9);put(3.415153,61.0);put(3.420651,61.1);
            put(3.426146,61.2);put(3.431638,61.3);put(3.437126,61.4);put(3.442611,61.5);put(3.448093,61.6);put(3.453571,61.7);put(3.459046,61.8);
            put(3.464517,61.9);put(3.469984,62.0);put(3.475448,62.1);put(3.480908,62.2);put(3.486364,62.3);put(3.491817,62.4);put(3.497266,62.5);
            put(3.502711,62.6);put(3.508152,62.7);put(3.513589,62.8);put(3.519022,62.9);put(3.524451,63.0);put(3.529876,63.1);put(3.535297,63.2);
            put(3.540714,63.3);put(3.546126,63.4);put(3.551535,63.5);put(3.556939,63.6);put(3.562339,63.7);put(3.567734,63.8);put(3.573125,63.9);
            put(3.578512,64.0);put(3.583894,64.1);put(3.589272,64.2);put(3.594645,64.3);put(3.600013,64.4);put(3.605377,64.5);put(3.610736,64.6);
            put(3.616091,64.7);put(3.621440,64.8);put(3.626785,64.9);put(3.632125,65.0);put(3.637460,65.1);put(3.642790,65.2);put(3.648115,65.3);
            put(3.653435,65.4);put(3.658750,65.5);put(3.664060,65.6);put(3.669365,65.7);put(3.674665,65.8);put(3.679959,65.9);put(3.685248,66.0);
            put(3.690532,66.1);put(3.695810,66.2);put(3.701083,66.3);put(3.706351,66.4);put(3.711613,66.5);put(3.716869,66.6);put(3.722120,66.7);
            put(3.727365,66.8);put(3.732605,66.9);put(3.737839,67.0);put(3.743067,67.1);put(3.748290,67.2);put(3.753506,67.3);put(3.758717,67.4);
            put(3.763922,67.5);put(3.769121,67.6);put(3.774314,67.7);put(3.779501,67.8);put(3.784681,67.9);put(3.789856,68.0);put(3.795025,68.1);
            put(3.800187,68.2);put(3.805343,68.3);put(3.810493,68.4);put(3.815636,68.5);put(3.820773,68.6);put(3.825904,68.7);put(3.831028,68.8);
            put(3.836146,68.9);put(3.841257,69.0);put(3.846362,69.1);put(3.851460,69.2);put(3.856551,69.3);put(3.861636,69.4);put(3.866713,69.5);
            put(3.871784,69.6);put(3.876849,69.7);put(3.881906,69.8);put(3.886957,69.9);put(3.892000,70.0);put(3.897036,70.1);put(3.902066,70.2);
            put(3.907088,70.3);put(3.912104,70.4);put(3.917112,70.5);put(3.922112,70.6);put(3.927106,70.7);put(3.932092,70.8);put(3.937071,70.9);
            put(3.942043,71.0);put(3.947007,71.1);put(3.951964,71.2);put(3.956913,71.3);put(3.961855,71.4);put(3.966789,71.5);put(3.971715,71.6);
            put(3.976634,71.7);put(3.981545,71.8);put(3.986448,71.9);put(3.991344,72.0);put(3.996232,72.1);put(4.001111,72.2);put(4.005983,72.3);
            put(4.010847,72.4);put(4.015703,72.5);put(4.020551,72.6);put(4.025391,72.7);put(4.030222,72.8);put(4.035046,72.9);put(4.039861,73.0);
            put(4.044668,73.1);put(4.049467,73.2);put(4.054257,73.3);put(4.059039,73.4);put(4.063812,73.5);put(4.068577,73.6);put(4.073334,73.7);
            put(4.078082,73.8);put(4.082821,73.9);put(4.087552,74.0);put(4.092274,74.1);put(4.096987,74.2);put(4.101692,74.3);put(4.106388,74.4);
            put(4.111075,74.5);put(4.115753,74.6);put(4.120422,74.7);put(4.125082,74.8);put(4.129733,74.9);put(4.134375,75.0);put(4.139008,75.1);
            put(4.143632,75.2);put(4.148246,75.3);put(4.152852,75.4);put(4.157448,75.5);put(4.162035,75.6);put(4.166612,75.7);put(4.171180,75.8);
            put(4.175739,75.9);put(4.180288,76.0);put(4.184828,76.1);put(4.189358,76.2);put(4.193878,76.3);put(4.198389,76.4);put(4.202890,76.5);
            put(4.207382,76.6);put(4.211863,76.7);put(4.216335,76.8);put(4.220797,76.9);put(4.225249,77.0);put(4.229691,77.1);put(4.234123,77.2);
            put(4.238545,77.3);put(4.242957,77.4);put(4.247359,77.5);put(4.251751,77.6);put(4.256133,77.7);put(4.260504,77.8);put(4.264865,77.9);
            put(4.269216,78.0);put(4.273556,78.1);put(4.277886,78.2);put(4.282206,78.3);put(4.286515,78.4);put(4.290814,78.5);put(4.295102,78.6);
            put(4.299379,78.7);put(4.303646,78.8);put(4.307902,78.9);put(4.312147,79.0);put(4.316382,79.1);put(4.320605,79.2);put(4.324818,79.3);
            put(4.329020,79.4);put(4.333211,79.5);put(4.337391,79.6);put(4.341560,79.7);put(4.345718,79.8);put(4.349864,79.9);put(4.354000,80.0);
            put(4.358124,80.1);put(4.362238,80.2);put(4.366339,80.3);put(4.370430,80.4);put(4.374509,80.5);put(4.378577,80.6);put(4.382633,80.7);
            put(4.386678,80.8);put(4.390711,80.9);put(4.394733,81.0);put(4.398743,81.1);put(4.402742,81.2);put(4.406728,81.3);put(4.410703,81.4);
            put(4.414666,81.5);put(4.418618,81.6);put(4.422557,81.7);put(4.426485,81.8);put(4.430400,81.9);put(4.434304,82.0);put(4.438196,82.1);
            put(4.442075,82.2);put(4.445942,82.3);put(4.449798,82.4);put(4.453641,82.5);put(4.457471,82.6);put(4.461290,82.7);put(4.465096,82.8);
            put(4.468890,82.9);put(4.472671,83.0);put(4.476440,83.1);put(4.480196,83.2);put(4.483940,83.3);put(4.487671,83.4);put(4.491390,83.5);
            put(4.495096,83.6);put(4.498789,83.7);put(4.502469,83.8);put(4.506137,83.9);put(4.509792,84.0);put(4.513434,84.1);put(4.517063,84.2);
            put(4.520679,84.3);put(4.524282,84.4);put(4.527872,84.5);put(4.531449,84.6);put(4.535013,84.7);put(4.538563,84.8);put(4.542101,84.9);
            put(4.545625,85.0);put(4.549136,85.1);put(4.552633,85.2);put(4.556117,85.3);put(4.559588,85.4);put(4.563045,85.5);put(4.566489,85.6);
            put(4.569919,85.7);put(4.573336,85.8);put(4.576739,85.9);put(4.580128,86.0);put(4.583504,86.1);put(4.586865,86.2);put(4.590213,86.3);
            put(4.593547,86.4);put(4.596868,86.5);put(4.600174,86.6);put(4.603466,86.7);put(4.606745,86.8);put(4.610009,86.9);put(4.613259,87.0);
            put(4.616495,87.1);put(4.619717,87.2);put(4.622924,87.3);put(4.626118,87.4);put(4.629297,87.5);put(4.632462,87.6);put(4.635612,87.7);
            put(4.638748,87.8);put(4.641869,87.9);put(4.644976,88.0);put(4.648068,88.1);put(4.651146,88.2);put(4.654209,88.3);put(4.657257,88.4);
            put(4.660291,88.5);put(4.663310,88.6);put(4.666314,88.7);put(4.669303,88.8);put(4.672278,88.9);put(4.675237,89.0);put(4.678181,89.1);
            put(4.681111,89.2);put(4.684025,89.3);put(4.686924,89.4);put(4.689808,89.5);put(4.692677,89.6);put(4.695531,89.7);put(4.698369,89.8);
            put(4.701192,89.9);put(4.704000,90.0);put(4.706792,90.1);put(4.709569,90.2);put(4.712331,90.3);put(4.715076,90.4);put(4.717807,90.5);
            put(4.720521,90.6);put(4.723220,90.7);put(4.725904,90.8);put(4.728571,90.9);put(4.731223,91.0);put(4.733859,91.1);put(4.736479,91.2);
            put(4.739083,91.3);put(4.741672,91.4);put(4.744244,91.5);put(4.746800,91.6);put(4.749340,91.7);put(4.751864,91.8);put(4.754372,91.9);
            put(4.756864,92.0);put(4.759339,92.1);put(4.761799,92.2);put(4.764242,92.3);put(4.766668,92.4);put(4.769078,92.5);put(4.771472,92.6);
            put(4.773849,92.7);put(4.776210,92.8);put(4.778554,92.9);put(4.780881,93.0);put(4.783192,93.1);put(4.785486,93.2);put(4.787763,93.3);
            put(4.790024,93.4);put(4.792267,93.5);put(4.794494,93.6);put(4.796704,93.7);put(4.798897,93.8);put(4.801073,93.9);put(4.803232,94.0);
            put(4.805374,94.1);put(4.807499,94.2);put(4.809606,94.3);put(4.811697,94.4);put(4.813770,94.5);put(4.815825,94.6);put(4.817864,94.7);
            put(4.819885,94.8);put(4.821889,94.9);put(4.823875,95.0);put(4.825844,95.1);put(4.827795,95.2);put(4.829729,95.3);put(4.831645,95.4);
            put(4.833543,95.5);put(4.835423,95.6);put(4.837286,95.7);put(4.839131,95.8);put(4.840959,95.9);put(4.842768,96.0);put(4.844559,96.1);
            put(4.846333,96.2);put(4.848088,96.3);put(4.849826,96.4);put(4.851545,96.5);put(4.853246,96.6);put(4.854929,96.7);put(4.856594,96.8);
            put(4.858241,96.9);put(4.859869,97.0);put(4.861479,97.1);put(4.863070,97.2);put(4.864644,97.3);put(4.866198,97.4);put(4.867734,97.5);
            put(4.869252,97.6);put(4.870751,97.7);put(4.872231,97.8);put(4.873693,97.9);put(4.875136,98.0);put(4.876560,98.1);put(4.877966,98.2);
            put(4.879352,98.3);put(4.880720,98.4);put(4.882069,98.5);put(4.883398,98.6);put(4.884709,98.7);put(4.886001,98.8);put(4.887274,98.9);
            put(4.888527,99.0);put(4.889761,99.1);put(4.890976,99.2);put(4.892172,99.3);put(4.893349,99.4);put(4.894506,99.5);put(4.895644,99.6);
            put(4.896762,99.7);put(4.897861,99.8);put(4.898940,99.9);put(4.900000,100.0);
        }
    };

    /**
     * Inverts toMos through mosTable. It finds the entry whose key is nearest to r, then
     * interpolates linearly between that entry and the next one. Example r = 2.8: the nearest key
     * is 2.800000 and the next key is 2.805601, so the result is (50.0 * 0.005601 + 50.1 * 0) /
     * 0.005601 = 50.0. When r lies below the nearest key, the same pair is used and the line is
     * extended past it.
     */
    static double interpolateMos(double r) {
        int i  = 0;
        int minIndex = 0;
        double minDistance = Double.MAX_VALUE;
        // i counts entries in iteration order, so minIndex can later index the arrays built from
        // keySet and values, which share that order. Because the test is strictly less, a tie
        // keeps the earlier entry.
        for (Map.Entry<Double, Double> entry : mosTable.entrySet()) {
            double distance = Math.abs(entry.getKey() - r);
            if (distance < minDistance) {
                minDistance = distance;
                minIndex = i;
            }
            i++;
        }
        double rp = mosTable.keySet().toArray(new Double[0])[minIndex];
        // The nearest entry must not be the last one (key 4.9), because minIndex + 1 would then be
        // past the array end and the access throws.
        double rq = mosTable.keySet().toArray(new Double[0])[minIndex + 1];
        // Each value is weighted by the distance from r to the other key. With r a quarter of the
        // way from rp to rq, the result is three quarters of the first value plus one quarter of
        // the second.
        return (mosTable.values().toArray(new Double[0])[minIndex] * (rq - r) + mosTable.values().toArray(new Double[0])[minIndex + 1] * (r - rp)) / (rq - rp);
    }

    /**
     * Combines three penalties as exp(-(a + b + c)): a is the frame count divided by 9.35158684, b
     * is weightedSum divided by 0.91890815 times the reference level, and c is averageDelay
     * divided by 11.0567558 times the reference level. With all three at zero the result is 1, and
     * each positive term pulls it toward 0. A zero reference level makes the last two divisions
     * infinite or NaN.
     */
    public static double computeIndex(ProfileParams params) {
        return Math.exp(-(params.getFrameCount() / 9.35158684) - weightedSum(params) / (params.getReferenceLevel() * 0.91890815) - params.averageDelay() / (params.getReferenceLevel() * 11.0567558));
    }

    /**
     * Sums frameSizes[i] over the first getFrameCount() entries, each weighted by 0.48412879 +
     * 0.51587121 * exp(-0.06931472 * (reference level - frameTimes[i])). The two coefficients add
     * up to 1, so an entry whose frameTimes value equals the reference level counts fully and
     * earlier ones tend toward 0.48412879. At a gap of 10 the exponential is 0.5 and the weight is
     * about 0.742. Both arrays must hold at least getFrameCount() entries. A count of zero or
     * below returns 0.
     */
    public static double weightedSum(ProfileParams params) {
        double acc = 0;
        if (params.getFrameCount() != 0) {
            for (int i = 0; i < params.getFrameCount(); i++) {
                acc += (0.48412879 + 0.51587121 * Math.exp(-0.06931472 * (params.getReferenceLevel() - params.getFrameTimes()[i]))) * params.getFrameSizes()[i];
            }
        }
        return acc;
    }

    /**
     * Static, so one list serves every instance and every ProfileParams until resetCache sets it
     * back to null. Entry k holds the video score for second k + 1 of the session the list was
     * first built from.
     */
    private static ArrayList<Double> cachedScores;
    /**
     * Builds the list on the first call only, asking one new VideoScoreEstimator for seconds 1
     * through ceil(reference level); a reference level of 10.2 gives 11 entries. Later calls
     * ignore params and return the same list object.
     */
    public List<Double> getScores(ProfileParams params) {
        if (cachedScores == null) {
            cachedScores = new ArrayList<>();
            VideoScoreEstimator vde = new VideoScoreEstimator();
            for (int i = 1; i <= Math.ceil(params.getReferenceLevel()); i++) {
                cachedScores.add(vde.estimateVideoScore(params, i));
            }
        }
        return cachedScores;
    }

    /**
     * Nearest-rank percentile: sorts doubles in place, ascending, and returns the element at
     * ceil(percentile / 100 * length) - 1. With 30 values, percentile 5 gives ceil(1.5) - 1 = 1,
     * the second smallest. With 10 values, percentiles 1, 5 and 10 all give index 0. An empty
     * array gives index -1, and the access throws. The caller's array is left reordered.
     */
    public static double percentile(int percentile, Double[] doubles) {
        Arrays.sort(doubles);
        int idx = (int) Math.ceil(percentile/100.0 * doubles.length)-1;
        return doubles[idx];
    }

    /**
     * idx is zero-based into the cached list, so idx 0 is the score for second 1. It must be below
     * the list size fixed at the first getScores call.
     */
    public Double getScoreAt(ProfileParams params, int idx) {
        return getScores(params).get(idx);
    }

    /**
     * Must run between sessions, because getScores would otherwise keep returning the previous
     * session's list. SessionScoreEstimator.clearCache is called in the same step.
     */
    public static void resetCache() {
        cachedScores = null;
        SessionScoreEstimator.clearCache();
    }

    /**
     * Returns a fresh array copied from the cached list. percentile can then sort it without
     * reordering the list that getScoreAt indexes by second.
     */
    public Double[] getScoreArray(ProfileParams params) {
        return getScores(params).toArray(new Double[0]);
    }

    /**
     * Fills 14 slots in a fixed order: counts and durations from frameCount, frameSizes and
     * frameTimes (0 to 4); mean video scores over the first, middle and last third of the seconds
     * (5 to 7); the 1st, 5th and 10th percentile scores (8 to 10); mean audio scores over the
     * first and second half (11 and 12); and the rounded-up reference level (13).
     */
    public double[] computeStats(ProfileParams profileParams) {
        double[] stats = new double[14];
        // Rounded up, so a partial last second counts as a whole one in every per-second loop and
        // divisor below; 29.4 becomes 30.
        double refLevel = Math.ceil(profileParams.getReferenceLevel());

        //lenRes
        if (profileParams.getFrameCount() > 0) {
            // One less than the frame count. A count of 0 or below gives 0 instead of a negative
            // number.
            stats[0] = profileParams.getFrameCount() -1;
        } else {
            stats[0] = 0;
        }
        //totLen
        double sumOfDurations = 0;
        double[] durations = profileParams.getFrameSizes();
        // Starts at 1 because the first entry is added separately at a third of its weight. For
        // the waits {2, 3} from the buildSession example the total is 3 + 2/3, about 3.667.
        for (int i = 1; i < durations.length;i++) {
            sumOfDurations += durations[i];
        }
        // The first duration counts one third: durations {3, 2, 1} give 2 + 1 + 3/3 = 4. When the
        // session opens with PREBUFFERING, that first entry is the startup wait. With no
        // durations the total is 0.
        stats[1] = sumOfDurations + (durations.length > 0 ? (1 / 3.0) * durations[0] : 0);

        //pcFrames
        stats[2] = stats[0] / refLevel;
        //pcDuration
        stats[3] = stats[1] / refLevel;

        //dlIndex
        if (profileParams.getFrameSizes().length > 0) {
            // frameTimes is read under a frameSizes length check. buildSession adds a frameSizes
            // entry only after an earlier frameTimes entry, so in that profile frameTimes is never
            // shorter. With stall offsets {0, 18} and refLevel 30, this slot becomes 12.
            stats[4] = refLevel - profileParams.getFrameTimes()[profileParams.getFrameTimes().length-1];
        } else {
            stats[4] = refLevel;
        }

        // Seconds per third, rounded down. refLevel 10 gives 3, so the thirds cover indices 0–2,
        // 3–5 and 6–9, and the last third takes the remainder. Below refLevel 3 this is 0, and
        // slots 5 and 6 become 0/0 = NaN.
        int thirdOfVideo = (int) Math.floor(refLevel/3);

        double avgScoreLow = 0;
        for (int i = 0; i < thirdOfVideo; i++) {
            // Every index up to refLevel - 1 must exist in the cached list. The list has refLevel
            // entries only if it was first built from a profile with the same reference level.
            avgScoreLow += getScoreAt(profileParams, i);
        }
        stats[5] = avgScoreLow/thirdOfVideo;

        double avgScoreMid = 0;
        for (int i = thirdOfVideo; i < thirdOfVideo*2; i++) {
            avgScoreMid += getScoreAt(profileParams, i);
        }
        stats[6] = avgScoreMid/thirdOfVideo;

        double avgScoreHigh = 0;
        for (int i = thirdOfVideo*2;i<refLevel;i++) {
            avgScoreHigh += getScoreAt(profileParams,i);
        }
        // Divides by the real count of the last loop, refLevel - 2 * thirdOfVideo; for refLevel 10
        // that is 4, not 3.
        stats[7] = avgScoreHigh/(refLevel - thirdOfVideo*2);

        Double[] scoreArray = getScoreArray(profileParams);
        // For 30 seconds the three indices are 0, 1 and 2 (ceil of 0.3, 1.5 and 3.0, minus 1),
        // which are the three lowest per-second scores.
        stats[8] = percentile(1,scoreArray);
        stats[9] = percentile(5,scoreArray);
        stats[10] = percentile(10,scoreArray);

        //audioScore
        //monoRatio
        int halfOfVideo = (int)(refLevel/2);
        // A new audio estimator is made on each call, and audio scores are not cached, unlike
        // video scores. Seconds are 1-based here: refLevel 9 gives halfOfVideo 4, so seconds 1–4
        // and 5–8 are averaged and second 9 is left out. Below refLevel 2 both averages are 0/0 =
        // NaN.
        AudioScoreEstimator ae = new AudioScoreEstimator();
        double monoScoreMid = 0.0;
        for (int i = 1; i <= halfOfVideo; i++) {
            monoScoreMid += ae.estimateAudioScore(profileParams, i);
        }
        stats[11] = monoScoreMid/halfOfVideo;

        double monoScoreEnd = 0.0;
        // Starts right after the first half and stops at twice halfOfVideo, so both averages
        // divide by the same count.
        for (int i = halfOfVideo + 1; i <= halfOfVideo * 2; i++) {
            monoScoreEnd += ae.estimateAudioScore(profileParams, i);
        }
        stats[12] = monoScoreEnd/halfOfVideo;

        //videoLength
        stats[13] = refLevel;

        return stats;
    }

    /**
     * Maps a number of pixels to a quality value, using a linear scale for some providers
     * and a fixed value per known resolution for the others.
     * @param processedPixels processed pixels
     * @param provider provider name, matched against {@link VideoProvider}
     *
     * @return the scaled value, 0 for an unknown resolution
     */
    public static int scaleByProvider(int processedPixels, String provider) {
        // valueOf needs an exact constant name after upper-casing, so "youtube" becomes YOUTUBE.
        // Any other name throws IllegalArgumentException, and a null provider throws before the
        // lookup.
        VideoProvider chosenProvider = VideoProvider.valueOf(provider.toUpperCase());
        switch (chosenProvider) {
            case YOUKU:
                // Linear in pixels, truncated toward zero by the cast. 921600 pixels give about
                // 2856.96 - 276.58 = 2580.38, so 2580. 32256 pixels give about -176, so small
                // inputs turn negative.
                return (int)((processedPixels * 0.0031f) - 276.58f);
            case IQIYI:
                // Linear as in the case above, with a smaller slope and offset: 921600 pixels give
                // about 1290.24 - 14.95 = 1275.29, so 1275.
                return (int)((processedPixels * 0.0014f) - 14.95f);
            default:
                // All other constants need an exact match with one of the eight counts
                // resolutionToPixels returns. A count from resolutionToPixelsScaled matches only
                // if it lands on one of them.
                if (processedPixels == 8294400) { // 2160p
                    return 10000;
                } else if (processedPixels == 3686400) {
                    return 4500;
                } else if (processedPixels == 2073600) {
                    return 2500;
                } else if (processedPixels == 921600) {
                    return 1300;
                } else if (processedPixels == 307200) {
                    return 500;
                } else if (processedPixels == 230400) {
                    return 300;
                } else if (processedPixels == 76800) {
                    return 100;
                } else if (processedPixels == 32256) {
                    return 36;
                }
                return 0;
        }
    }

    /**
     * Case-insensitive label lookup in which "hd2160" is an alias of "2160p". Each comparison is
     * called on the literal, so any other label, null included, leaves the result at 0.
     */
    public static int resolutionToPixels(String resolution) {
        int processedPixels = 0;

        if ("144p".equalsIgnoreCase(resolution)) {
            processedPixels = 32256;
        } else if ("240p".equalsIgnoreCase(resolution)) {
            processedPixels = 76800;
        } else if ("360p".equalsIgnoreCase(resolution)) {
            processedPixels = 230400;
        } else if ("480p".equalsIgnoreCase(resolution)) {
            processedPixels = 307200;
        } else if ("720p".equalsIgnoreCase(resolution)) {
            processedPixels = 921600;
        } else if ("1080p".equalsIgnoreCase(resolution)) {
            processedPixels = 2073600;
        } else if ("1440p".equalsIgnoreCase(resolution)) {
            processedPixels = 3686400;
        } else if ("2160p".equalsIgnoreCase(resolution)) {
            processedPixels = 8294400;
        } else if ("hd2160".equalsIgnoreCase(resolution)) {
            processedPixels = 8294400;
        }
        return processedPixels;
    }

    /**
     * Transform the resolution to pixels taking provider specific scaling into account
     * @param resolution resolution
     * @param scalingValues scaling vector per resolution
     * @return processedPixels equivalent of the resolution
     */
    public static int resolutionToPixelsScaled(String resolution, HashMap<Integer, Integer> scalingValues){
        // A null map falls back to the fixed table in resolutionToPixels.
        if (scalingValues != null){
            HashMap<Integer, Integer> map = scalingValues;
            // Every "p" is removed and the rest is parsed, so "720p" gives 720. A label without
            // digits, such as "hd2160", makes parseInt throw NumberFormatException.
            int resValue = Integer.parseInt(resolution.replace("p", ""));
            // A height missing from the map yields null, and unboxing it to int throws
            // NullPointerException.
            int multiplier = map.get(resValue);
            // With the map {720=1280}, "720p" gives 1280 * 720 = 921600.
            return multiplier * resValue;
        }else{
            return resolutionToPixels(resolution);
        }
    }

    /**
     * Produces five arrays: frameOffsets (offsets of resolution switches), sampleIndices (their
     * pixel counts), blockSizes (their bitrates), frameTimes (offsets where stalls start) and
     * frameSizes (waits from each stall start to the next playback start or resume). Both places
     * that record a switch add to all three switch lists, so those lists always stay the same
     * length. Offsets and waits are divided by 1000.
     */
    public static ProfileParams buildSession(float referenceLevel, ArrayList<VideoEventLog> videoEventLogs, @Nullable HashMap<Integer, Integer> scalingVector, int channels, String provider) {
        ProfileParams profileParams = new ProfileParams();
        VideoEventLog previousLog = null;
        ArrayList<Double> playbackDurations = new ArrayList<>();
        ArrayList<Double> rebufferingOffsets = new ArrayList<>();
        ArrayList<Double> switchOffsets = new ArrayList<>();
        ArrayList<Integer> processedPixels = new ArrayList<>();
        ArrayList<Integer> qualitySwitches = new ArrayList<>();

        boolean isReBuffering = false;
        boolean isAdPlaying = false;
        long lastRebuffer = 0;
        long currentOffset = 0;
        // Example: PREBUFFERING at 0 with quality 720p, PLAYBACK_START at 2000, VIDEO_TRACK_CHANGE
        // at 12000, REBUFFERING at 20000 and PLAYBACK_RESUME at 23000 give switch offsets {0, 10},
        // stall offsets {0, 18} and waits {2, 3}. The 2000 and 3000 spent waiting never reach the
        // offset.
        for (VideoEventLog event: videoEventLogs) {
            // Reads the flags as they stood before this event updates them. The gap ending at a
            // REBUFFERING event is therefore counted, while the gap ending at the PLAYBACK_RESUME
            // that closes the stall is not.
            currentOffset = accumulateTime(isReBuffering, isAdPlaying, previousLog, currentOffset, event);

            if (event.getEvent().equals(VideoEvent.VIDEO_TRACK_CHANGE)) {
                switchOffsets.add(currentOffset / 1000.0);
                int currentPixels = resolutionToPixelsScaled(event.getQuality(), scalingVector);
                processedPixels.add(currentPixels);
                // A bitrate above 0 on the event wins. Otherwise one is derived from the pixel
                // count through scaleByProvider, which throws on an unknown provider name.
                qualitySwitches.add(event.getBitrate() > 0 ? event.getBitrate() : scaleByProvider(currentPixels, provider));
            }
            if (event.getEvent().equals(VideoEvent.REBUFFERING)) {
                // Records where the stall starts on the playback offset, while lastRebuffer keeps
                // the raw timestamp for measuring the wait.
                rebufferingOffsets.add(currentOffset/ 1000.0);
                lastRebuffer = event.getTimestamp();
                isReBuffering = true;
            }
            if (event.getEvent().equals(VideoEvent.PREBUFFERING)) {
                // Pre-buffering is always placed at offset 0.0, whatever the current offset.
                rebufferingOffsets.add(0.0);
                lastRebuffer = event.getTimestamp();
                // A quality of "N/A" records no switch. Any other quality is handled like a track
                // change at the current offset.
                if (!event.getQuality().equals("N/A")) {
                    switchOffsets.add(currentOffset / 1000.0);
                    int currentPixels = resolutionToPixelsScaled(event.getQuality(), scalingVector);
                    processedPixels.add(currentPixels);
                    qualitySwitches.add(event.getBitrate() > 0 ? event.getBitrate() : scaleByProvider(currentPixels, provider));
                }
                isReBuffering = true;
            }
            // The ad flags only pause offset growth in accumulateTime; ad events add no entries to
            // any list.
            if (event.getEvent().equals(VideoEvent.AD_START)) {
                isAdPlaying = true;
            }
            if (event.getEvent().equals(VideoEvent.AD_END)) {
                isAdPlaying = false;
            }

            // Only the first start or resume after a stall closes it. A second REBUFFERING before
            // that moves lastRebuffer forward and adds another stall offset without a wait,
            // leaving frameTimes longer than frameSizes.
            if (isReBuffering && (event.getEvent().equals(VideoEvent.PLAYBACK_START) || event.getEvent().equals(VideoEvent.PLAYBACK_RESUME))) {
                playbackDurations.add(((event.getTimestamp() - lastRebuffer))/1000.0);
                isReBuffering = false;
            }
            // Set for every event, including ones that match none of the checks, so the next gap
            // is measured from the log just before it.
            previousLog = event;
        }
        profileParams.setReferenceLevel(referenceLevel);
        // Each list becomes a primitive array in the order the events produced it.
        profileParams.setFrameOffsets(toDoubleArray(switchOffsets));

        int[] primitiveProcessedPixels = new int[processedPixels.size()];
        for (int i = 0; i < processedPixels.size(); i++) primitiveProcessedPixels[i] = processedPixels.get(i);
        profileParams.setSampleIndices(primitiveProcessedPixels);

        profileParams.setFrameTimes(toDoubleArray(rebufferingOffsets));
        profileParams.setFrameSizes(toDoubleArray(playbackDurations));

        int[] primitiveQualitySwitches = new int[qualitySwitches.size()];
        for (int i = 0; i < qualitySwitches.size(); i++) primitiveQualitySwitches[i] = qualitySwitches.get(i);
        profileParams.setBlockSizes(primitiveQualitySwitches);
        profileParams.setChannels(channels);
        return profileParams;
    }

    /**
     * Copies the list into a new array of the same length and order; a null element would throw
     * NullPointerException when unboxed.
     */
    private static double[] toDoubleArray(ArrayList<Double> durations) {
        double[] primitiveDurations = new double[durations.size()];
        for (int i = 0; i < durations.size(); i++) primitiveDurations[i] = durations.get(i);
        return primitiveDurations;
    }

    /**
     * Adds the time since the previous log to the offset, except while re-buffering,
     * while an ad plays or on a pre-buffering event
     * @param isReBuffering re-buffering active?
     * @param isAdPlaying ad playing?
     * @param previousLog previous video log
     * @param currentOffset current accumulated offset
     * @param event current video log to be processed
     * @return the updated offset
     */
    private static long accumulateTime(boolean isReBuffering, boolean isAdPlaying, VideoEventLog previousLog, long currentOffset, VideoEventLog event) {
        // The first log has no previous one, so the offset keeps its starting value. Otherwise the
        // gap is the raw timestamp difference; a previous log at 2000 and this one at 12000 add
        // 10000.
        return previousLog != null && !isReBuffering && !isAdPlaying && !event.getEvent().equals(VideoEvent.PREBUFFERING) ? currentOffset + event.getTimestamp() - previousLog.getTimestamp() : currentOffset;
    }

    /**
     * Locale.US fixes the decimal separator as '.', whatever the device locale, so 3.14159f prints
     * as "3.14".
     */
    public static String formatTwoDecimals(float x){
        return String.format(Locale.US, "%.2f", x);
    }

    /**
     * Each constant's string equals its own name, so getProvider returns the same text as name().
     * scaleByProvider picks a constant through valueOf on the upper-cased input rather than
     * through this string.
     */
    public enum VideoProvider {
        YOUTUBE("YOUTUBE"),
        YOUTUBE_IFRAME("YOUTUBE_IFRAME"),
        ERICSSON_VIDEO("ERICSSON_VIDEO"),
        FACEBOOK("FACEBOOK"),
        YOUKU("YOUKU"),
        IQIYI("IQIYI"),
        YOUTUBE_NATIVE("YOUTUBE_NATIVE");
        private final String provider;

        VideoProvider(String provider) {
            this.provider = provider;
        }

        public String getProvider() {
            return provider;
        }
    }
}
