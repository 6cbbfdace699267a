/*
 * Holds a fixed table of 256 lantern flash characteristics, each a sequence of on/off phases in 50
 * ms units, whose array position is its numeric flash code, and groups them under the nested
 * FlashCodeType enum. The class's static block builds the table, and the enum's static block gives
 * every constant its text and a prefix group. Between them they fill two shared static maps, one
 * from each type to its characteristics and one from prefix to types. After the table is built,
 * each row is filed under its type, and the Morse types get lists of rows borrowed from other
 * types. Lookups go by code, by characteristic, by type or by prefix, while characteristics built
 * by the custom factories stand outside the table and the maps.
 */
package com.calnotro.lantern.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One flash pattern: an ordered array of FlashDefinition phases, a display description and the
 * FlashCodeType it is filed under. Table rows are shared instances handed out by
 * getCharacteristic, and only the custom factories create new ones after class initialisation.
 */
public class LanternFlashCharacteristic implements Serializable
{
	/**
	 * Every FlashCodeType constant adds its own entry here once all the constants exist. So this
	 * map, and flashCodeTypeMap below, must be initialised before anything first touches
	 * FlashCodeType. Declaring them above the static block ensures this.
	 */
	private static Map<FlashCodeType, List<LanternFlashCharacteristic>> flashCodeTypeListMap = new HashMap<FlashCodeType, List<LanternFlashCharacteristic>>();
	/**
	 * Maps a type prefix, the part of a constant's name before its first underscore such as "FL",
	 * "VQ" or "MO", to the constants carrying it, in declaration order. Filled only by
	 * FlashCodeType.initialise.
	 */
	private static Map<String, List<FlashCodeType>> flashCodeTypeMap = new HashMap<>();
	/**
	 * Indexed by flash code: getCharacteristic reads slot n for code n, and getFlashCode searches
	 * for a row's slot to recover its code. The static block fills all 256 slots, so a further row
	 * needs a larger array, and moving a row changes its code.
	 */
	private static LanternFlashCharacteristic[] flashCharacteristics = new LanternFlashCharacteristic[256];
	static
	{
		// Write position for the next row. After the final row it equals 256, the array length.
		int i = 0;
		// The first reference to FlashCodeType here triggers enum initialisation, which fills the
		// two maps declared above. An enum loaded first brings this class in only once every
		// constant exists. 255 units on and 0 off gives a duty cycle of 1.0.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.F__Steady_Light__, "Steady On", new int[] { 255, 0 } );
		// Code 1. Each pair in the array is one phase of on units then off units, at 50 ms per
		// unit, so {16, 64} is 0.8 s on and 3.2 s off, a 4.0 s cycle, and the derived description
		// is "0.8 on 3.2 off".
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 16, 64 } );
		// A long off period is written as 250 followed by a phase with 0 on time carrying the
		// rest. Here 1.0 s on and 12.5 s off is followed by 0 s on and 1.5 s off, giving a 15.0 s
		// cycle that the hand-written description shows as one 14.0 s gap.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_15_S,       "1.0 on 14.0 off",     new int[] { 20, 250, 0, 30 } );
		// Occulting rows put the longer period first: 3.0 s on, then 2.0 s off.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_5_S,                              new int[] { 60, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_1d5_S,                            new int[] { 10, 20 } );
		// Several codes can share one type. FL_1d5_S is used at codes 4, 5, 16 and 244, and its
		// list in flashCodeTypeListMap holds them in code order, because rows are filed by the
		// loop that walks the array from index 0.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_1d5_S,                            new int[] { 8, 22 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 4, 196 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5_S,                          new int[] { 10, 20, 10, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__15_S,                         new int[] { 10, 30, 10, 30, 10, 210 } );
		// Code 9. This instance is also placed in the MO__U__15_S list below, so reordering rows
		// here changes what that list holds. Its phases sum to 14+10+14+10+38+214 = 300 units, a
		// 15 s cycle.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__15_S, new int[] { 14, 10, 14, 10, 38, 214 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__4_S,                          new int[] { 10, 20, 10, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__9_S,                          new int[] { 6, 20, 6, 20, 6, 122 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__3__5_S,                          new int[] { 6, 4, 6, 4, 6, 74 } );
		// Four flashes with a longer third gap: 10+30+10+30+10+90+10+210 = 400 units, which is 20
		// s.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__20_S,                         new int[] { 10, 30, 10, 30, 10, 90, 10, 210 } );
		// Rows with a description argument keep that text as given and never derive one. Here
		// eight 20-unit flash-and-gap pairs plus a final 6 on and 134 off give 160 + 140 = 300
		// units, which is 15 s.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__9__15_S,     "0.3 on 0.7 off x8, 0.3 on 6.7 off",  new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 134 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__20_S,  "0.5 on 0.5 off x3, 0.5 on 16.5 off",  new int[] { 10, 10, 10, 10, 10, 10, 10, 250, 0, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_1d5_S,                            new int[] { 6, 24 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 20, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_2_S,                             new int[] { 20, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_5_S,                              new int[] { 80, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 30, 170 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 4, 56 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 6, 194 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5_S,                          new int[] { 20, 20, 20, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__13d5_S, new int[] { 20, 20, 20, 80, 20, 110 } );
		// Code 25, also placed in the MO__U__15_S list.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__15_S,   new int[] { 14, 14, 14, 14, 42, 202 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__4d5_S,                        new int[] { 6, 20, 6, 58 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__12_S,                         new int[] { 10, 30, 10, 30, 10, 150 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__3__15_S,                         new int[] { 2, 10, 2, 10, 2, 250, 0, 24 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__10_S,                         new int[] { 10, 20, 10, 20, 10, 20, 10, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__9__15_S,     "0.6 on 0.6 off x8, 0.6 on 4.8 off",  new int[] { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 96 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__9__15_S,     "0.2 on 0.8 off x8, 0.2 on 6.8 off",  new int[] { 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 4, 136 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 4, 36 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 30, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_3_S,                             new int[] { 30, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_5_S,                              new int[] { 90, 10 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_10_S,                            new int[] { 80, 120 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 8, 52 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 16, 184 } );
		// A row with no type is filed under FlashCodeType.None. Code 39 has the same phases as
		// code 40 on the next line, but the two remain separate instances with different codes and
		// types.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 16, 24, 16, 64 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 16, 24, 16, 64 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__2__5_S,                           new int[] { 10, 10, 10, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__4d5_S,                        new int[] { 8, 20, 8, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__6_S,                        new int[] { 6, 8, 6, 24, 6, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5_S,                          new int[] { 4, 24, 4, 68 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__10_S,                         new int[] { 16, 24, 16, 24, 16, 24, 16, 64 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__6__pLFL_15_S, "0.3 on 0.7 off x6, 2.0 on 7.0 off", new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 40, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__6__pLFL_15_S, "0.2 on 0.8 off x6, 2.0 on 7.0 off", new int[] { 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 4, 16, 40, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 6, 34 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4d3_S,                            new int[] { 26, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_4_S,                             new int[] { 40, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_6_S,                              new int[] { 90, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_12_S,                            new int[] { 40, 200 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 12, 48 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_4_S,                              new int[] { 50, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 20, 20, 20, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__10_S,                       new int[] { 10, 14, 10, 42, 10, 114 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__2__6_S,                           new int[] { 6, 14, 6, 94 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__4d5_S,                        new int[] { 10, 20, 10, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__20_S,    "0.5 on 1.5 off, 0.5 on 1.5 off, 0.5 on 15.5 off",  new int[] { 10, 30, 10, 30, 10, 250, 0, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__6_S,                          new int[] { 10, 20, 10, 20, 10, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__12_S,                         new int[] { 16, 24, 16, 24, 16, 24, 16, 104 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__6__pLFL_15_S, "0.6 on 0.6 off x6, 2.0 on 5.8 off", new int[] { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 40, 116 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__20_S,                         new int[] { 30, 30, 30, 30, 30, 30, 30, 190 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 8, 32 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 6, 94 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_5_S,                             new int[] { 50, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_6_S,                              new int[] { 100, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_15_S,                            new int[] { 80, 220 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 4, 76 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_3d5_S,                            new int[] { 50, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__8_S,                          new int[] { 10, 20, 10, 120 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__12_S,                       new int[] { 16, 24, 16, 48, 16, 120 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__2__10_S,                          new int[] { 12, 8, 12, 168 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5_S,                          new int[] { 8, 12, 8, 72 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__20_S,    "0.5 on 3.0 off, 0.5 on 3.0 off, 0.5 on 12.5 off",  new int[] { 10, 60, 10, 60, 10, 250 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC__2__8_S,                          new int[] { 60, 40, 20, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__15_S,                         new int[] { 10, 30, 10, 30, 10, 30, 10, 170 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__9__10_S,    "0.2 on 0.3 off x8, 0.2 on 5.8 off",  new int[] { 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 4, 116 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__12_S,                         new int[] { 10, 10, 10, 10, 10, 10, 10, 170 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 10, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 10, 90 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_6_S,                             new int[] { 60, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_10_S,                             new int[] { 140, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_3_S,                              new int[] { 40, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 6, 74 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_7_S,                              new int[] { 90, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__8_S,                          new int[] { 20, 20, 20, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__12_S,                       new int[] { 20, 20, 20, 80, 20, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__3__5_S,                          new int[] { 4, 6, 4, 6, 4, 76 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5d5_S,                        new int[] { 8, 28, 8, 66 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__20_S,    "0.8 on 1.2 off, 0.8 on 1.2 off, 0.8 on 15.2 off",  new int[] { 16, 24, 16, 24, 16, 250, 0, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC__2__8_S,                          new int[] { 100, 20, 20, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__20_S,   "0.5 on 1.5 off x3, 0.5 on 13.5 off",  new int[] { 10, 30, 10, 30, 10, 30, 10, 250, 0, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__9__10_S,   "0.3 on 0.3 off x8, 0.3 on 4.9 off",  new int[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 98 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__5__20_S,  "0.5 on 0.5 off x4, 0.5 on 15.5 off",  new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10, 250, 0, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 14, 26 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 20, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_8_S,                             new int[] { 80, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_10_S,                             new int[] { 150, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_6_S,                              new int[] { 80, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 12, 68 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_8_S,                              new int[] { 100, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 10, 20, 10, 160 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__15_S,                       new int[] { 20, 40, 20, 100, 20, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 10, 40, 10, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 6, 20, 6, 88 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__20_S,    "1.0 on 1.0 off, 1.0 on 1.0 off, 1.0 on 15.0 off",  new int[] { 20, 20, 20, 20, 20, 250, 0, 50 } );
		// Untyped row, code 108, filed under None.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 14, 10, 14, 10, 38, 228 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 16, 24, 16, 24, 16, 24, 16, 24, 16, 224 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__6__pLFL_10_S, "0.2 on 0.3 off x6, 2.0 on 5.0 off", new int[] { 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 4, 6, 40, 100 } );
		// Two 250/0 splits carry the long gap: 20+20+20+260+250+30 = 600 units, a 30 s cycle.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__30_S,  "0.5 on 0.5 off x3, 26.5 off",  new int[] { 10, 10, 10, 10, 10, 10, 10, 250, 0, 250, 0, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2_S,                              new int[] { 16, 24 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 30, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.ISO_10_S,                            new int[] { 100, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1_S,                               new int[] { 4, 16 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_15_S,                             new int[] { 200, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 24, 96 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_9_S,                              new int[] { 120, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 10, 30, 10, 150 } );
		// Code 120, the only row in the MO__A__6_S list.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 6, 12, 20, 82 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__3__5_S,                           new int[] { 10, 10, 10, 10, 10, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 8, 20, 8, 84 } );
		// Code 123, also listed under MO__A__8_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__8_S,                          new int[] { 8, 12, 40, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 14, 6, 38 } );
		// Code 125, the only row in the MO__B__15_S list.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__15_S,                         new int[] { 30, 10, 10, 10, 10, 10, 10, 210 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__6__pLFL_10_S, "0.3 on 0.3 off x6, 2.0 on 4.4 off",  new int[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 40, 88 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__6__15_S,  "0.5 on 1.0 off x5, 0.5 on 7.0 off",  new int[] { 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2d5_S,                            new int[] { 6, 44 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 10, 110 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_5_S,                             new int[] { 40, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1_S,                               new int[] { 6, 14 } );
		// On time may exceed off time in any row: 0.8 s on, 0.2 s off.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1_S,                               new int[] { 16, 4 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 4, 96 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_10_S,                             new int[] { 120, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 16, 24, 16, 144 } );
		// Code 136, also listed under MO__A__8_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__8_S,                          new int[] { 16, 24, 48, 72 } );
		// Code 137, the only row in the MO__D__10_S list.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC__3__10_S,                         new int[] { 100, 20, 20, 20, 20, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__8_S,                          new int[] { 8, 20, 8, 124 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__2__15_S,     "0.2 on 0.8 off, 0.2 on 13.8 off", new int[] { 4, 16, 4, 250, 0, 26 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 20, 6, 32 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__4__6_S,                           new int[] { 8, 12, 8, 12, 8, 12, 8, 52 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__15_S,                         new int[] { 20, 20, 20, 20, 20, 20, 20, 160 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__6__pLFL_15_S, "0.3 on 0.3 off x6, 2.0 on 9.4 off",  new int[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 40, 188 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2d5_S,                            new int[] { 10, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 12, 108 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_6_S,                             new int[] { 40, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1_S,                               new int[] { 8, 12 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1d2_S,                             new int[] { 10, 14 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_5_S,                              new int[] { 18, 82 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_7_S,                              new int[] { 40, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 20, 30, 20, 130 } );
		// Untyped row, code 152, also the only row in the MO__A__10_S list, so under both None and
		// that Morse type.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 10, 10, 30, 150 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 10, 20, 10, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 8, 32, 8, 152 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__2__5_S,                           new int[] { 6, 14, 6, 74 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 26, 6, 26 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__15_S,                         new int[] { 8, 20, 8, 20, 8, 236 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__5__20_S,    "1.0 on 1.0 off x4, 1.0 on 11.0 off",  new int[] { 20, 20, 20, 20, 20, 20, 20, 20, 20, 220 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__5__20_S,    "0.8 on 1.2 off x4, 0.8 on 11.2 off",  new int[] { 16, 24, 16, 24, 16, 24, 16, 24, 16, 224 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 6, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 20, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_8_S,                             new int[] { 40, 120 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1_S,                               new int[] { 10, 10 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_7_S,                              new int[] { 20, 120 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 4, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_20_S,  "2.0 on 18.0 off",  new int[] { 40, 250, 0, 110 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__15_S,                         new int[] { 20, 40, 20, 220 } );
		// Code 168, the only row in the MO__A__15_S list.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__15_S,                         new int[] { 10, 30, 40, 220 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__7_S,                          new int[] { 20, 20, 20, 80 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__6_S,                          new int[] { 6, 18, 6, 90 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__3__6_S,                           new int[] { 6, 14, 6, 14, 6, 74 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 32, 6, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__4__12_S,                          new int[] { 6, 14, 6, 14, 6, 14, 6, 174 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__6__15_S,  "0.3 on 0.7 off x5, 0.3 on 9.7 off",  new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 194 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 10, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 30, 90 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_8_S,                             new int[] { 60, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1d2_S,                             new int[] { 6, 18 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_8_S,                              new int[] { 20, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 6, 114 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__12_S,                         new int[] { 20, 20, 20, 60, 20, 100 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__9_S,                          new int[] { 16, 24, 16, 24, 16, 84 } );
		// Code 184, also listed under MO__U__10_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 6, 14, 6, 14, 18, 142 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__10_S,                         new int[] { 20, 20, 20, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__12_S,                         new int[] { 8, 20, 8, 204 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC__3__10_S,                         new int[] { 6, 14, 6, 14, 6, 154 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 38, 6, 14 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__4__6_S,                           new int[] { 6, 14, 6, 14, 6, 14, 6, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__12_S,                         new int[] { 6, 34, 6, 34, 6, 34, 6, 114 } );
		// Only row using 5-unit phases: four 0.25 s flashes in a 4.0 s cycle (5+5+5+5+5+5+5+45 =
		// 80 units).
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__4__4_S,     new int[] { 5, 5, 5, 5, 5, 5, 5, 45 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 14, 46 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_7d5_S,                            new int[] { 16, 134 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_10_S,                            new int[] { 40, 160 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q_1d2_S,                             new int[] { 12, 12 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_9_S,                              new int[] { 20, 160 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 8, 112 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_6_S,                              new int[] { 4, 116 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 10, 30, 10, 30, 10, 110 } );
		// Code 200, also listed under MO__U__10_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 8, 12, 8, 12, 24, 136 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__12_S,                         new int[] { 10, 20, 10, 200 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__20_S,     "1.0 on 3.0 off, 1.0 on 15.0 off",  new int[] { 20, 60, 20, 250, 0, 50 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 10, 10, 10, 10, 10, 150 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 14, 6, 38, 6, 38, 6, 14 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__20_S,                         new int[] { 6, 60, 6, 60, 6, 60, 6, 196 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__12_S,                         new int[] { 10, 30, 10, 30, 10, 30, 10, 110 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 20, 10 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_3_S,                              new int[] { 20, 40 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 10, 190 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.LFL_10_S,                            new int[] { 60, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ_0d5_S,                            new int[] { 4, 6 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_12_S,                             new int[] { 50, 190 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_7d5_S,                            new int[] { 10, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_2d5_S,                            new int[] { 20, 30 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 20, 20, 20, 20, 20, 100 } );
		// Code 216, also listed under MO__U__10_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__10_S,                       new int[] { 10, 10, 10, 10, 30, 130 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__12_S,                         new int[] { 30, 40, 30, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__25_S,    "1.0 on 1.0 off, 1.0 on 22.0 off",  new int[] { 20, 20, 20, 250, 0, 190 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__10_S,                         new int[] { 12, 12, 12, 12, 12, 140 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 20, 6, 32, 6, 32, 6, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__5__7_S,      "0.3 on 0.7 off x 4, 0.3 on 2.7 off",  new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__4__16_S,                         new int[] { 10, 30, 10, 30, 10, 30, 10, 190 } );
		// A phase may have zero on time. This row is 0 s on, 1.5 s off, then 1.5 s on, 0 s off,
		// with a derived description of "0.0 on 1.5 off, 1.5 on 0.0 off".
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 0, 30, 30, 0 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 8, 72 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_10_S,                             new int[] { 20, 180 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_3_S,                              new int[] { 50, 10 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ_0d6_S,                            new int[] { 4, 8 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_26_S,       "1.0 on 25.0 off",                    new int[] { 20, 250, 0, 250 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_8_S,                              new int[] { 10, 150 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 26, 54 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__12_S,                         new int[] { 16, 24, 16, 24, 16, 144 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__5__12_S,    "0.5 on 1.5 off x4, 0.5 on 3.5 off",  new int[] { 10, 30, 10, 30, 10, 30, 10, 30, 10, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__3__5_S,                          new int[] { 6, 6, 6, 6, 6, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__12_S,                         new int[] { 10, 40, 10, 40, 10, 130 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__2__4_S,                          new int[] { 4, 20, 4, 52 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 32, 6, 20, 6, 20, 6, 32 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__5__10_S,     "0.3 on 0.7 off x4, 0.3 on 5.7 off",   new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 114 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__4__28_S,    "0.5 on 0.5 off x3, 0.5 on 24.5 off",   new int[] { 10, 10, 10, 10, 10, 10, 10, 250, 0, 240 } );
		// Code 239: a single phase of zero on and zero off, so its total length is 0 units.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 0, 0 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_4_S,                              new int[] { 10, 70 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_12_S,                             new int[] { 24, 216 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.OC_4_S,                              new int[] { 60, 20 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ_0d6_S,                            new int[] { 6, 6 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_1d5_S,                            new int[] { 4, 26 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL_9_S,                              new int[] { 18, 162 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 15, 60 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__15_S,                         new int[] { 6, 34, 6, 34, 6, 214 } );
		// Code 248, also listed under MO__U__15_S.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2p1__15_S,                       new int[] { 12, 6, 12, 6, 28, 236 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__2__5_S,                          new int[] { 4, 16, 4, 76 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.FL__3__8_S,                          new int[] { 10, 20, 10, 20, 10, 90 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.VQ__2__8_S,                          new int[] { 4, 20, 4, 132 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 38, 6, 14, 6, 14, 6, 38 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 94 } );
		flashCharacteristics[i++] = new LanternFlashCharacteristic(FlashCodeType.Q__4__10_S,                          new int[] { 6, 14, 6, 14, 6, 14, 6, 134 } );
		// Code 255, the last slot. This row brings i to 256, so any row added after it would write
		// past the end of the array.
		flashCharacteristics[i++] = new LanternFlashCharacteristic(new int[] { 0, 0 } );

		// Files every row under its own type, in index order, before the Morse lists are put in
		// place. The null guard skips slots that were left empty.
		for(LanternFlashCharacteristic c:flashCharacteristics)
		{
			if(c!=null)c.addCharacteristicToMap();			
		}

		// Morse code types reuse existing characteristics
		List<LanternFlashCharacteristic> morseList = new ArrayList<>();
		// The index is a table slot: slot 120 holds the FL__2__6_S row {6, 12, 20, 82}, so these
		// lists depend on the row order above.
		morseList.add(flashCharacteristics[120]); // FL 2 6
		// This put replaces any empty list that initialise created for the Morse constant. The
		// shared entries keep their original type, so getFlashCodeType on them never returns a MO
		// type.
		flashCodeTypeListMap.put(FlashCodeType.MO__A__6_S, morseList);

		// Each Morse type gets its own new list; the lists share characteristic instances with the
		// lists of the rows' own types, but not the list objects themselves.
		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[123]); // FL 2(8)
		morseList.add(flashCharacteristics[136]); // 16 on 24 off 48 on 72 off
		flashCodeTypeListMap.put(FlashCodeType.MO__A__8_S, morseList);
		
		
		// MO__U__10_S draws on rows of two different types, FL__3__10_S and FL__2p1__10_S.
		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[184]); // FL 3(10)
		morseList.add(flashCharacteristics[200]); // FL 3(10)
		morseList.add(flashCharacteristics[216]); // FL 2p1(10)
		flashCodeTypeListMap.put(FlashCodeType.MO__U__10_S, morseList);

		// Slot 152 is an untyped row, so it appears in both the None list and this one.
		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[152]); // 2 roof peaks - 10 on 10 off 30 on 150 off
		flashCodeTypeListMap.put(FlashCodeType.MO__A__10_S, morseList);

		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[137]); // OC 3(10)
		flashCodeTypeListMap.put(FlashCodeType.MO__D__10_S, morseList);

		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[168]); // FL 2(15)
		flashCodeTypeListMap.put(FlashCodeType.MO__A__15_S, morseList);

		// The three FL__2p1__15_S rows are listed in the order 248, 9, 25, not in code order.
		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[248]); // FL 2p1(15)
		morseList.add(flashCharacteristics[9]);   // FL 2p1(15)
		morseList.add(flashCharacteristics[25]);  // FL 2p1(15)
		flashCodeTypeListMap.put(FlashCodeType.MO__U__15_S, morseList);

		morseList = new ArrayList<>();
		morseList.add(flashCharacteristics[125]);
		flashCodeTypeListMap.put(FlashCodeType.MO__B__15_S, morseList);
	
}
	
	/**
	 * Named flash classes. Each constant registers itself in the outer class's static maps once
	 * every constant is constructed.
	 */
	public enum FlashCodeType
	{
		/**
		 * Type given to untyped table rows and the default set by the private no-argument
		 * constructor. Its name has no underscore, so its prefix group is "None" itself.
		 */
		None,
		/**
		 * Constant names encode the display text: "d" becomes a decimal point, "p" becomes "+",
		 * the first two double underscores wrap the group in brackets, and any other underscore
		 * becomes a space.
		 */
		F__Steady_Light__("F (Steady Light)"), VQ_0d5_S, VQ_0d6_S, Q_1_S, Q_1d2_S, FL_1d5_S, FL_2_S, ISO_2_S, FL_2d5_S, FL_3_S, ISO_3_S, OC_3_S, OC_3d5_S, FL_4_S, ISO_4_S, OC_4_S, FL_4d3_S, FL_5_S, ISO_5_S, LFL_5_S, OC_5_S, FL_6_S, ISO_6_S, LFL_6_S, OC_6_S, FL_7_S, OC_7_S, FL_7d5_S, FL_8_S, ISO_8_S, LFL_8_S, OC_8_S, FL_9_S, OC_9_S, FL_10_S, LFL_10_S, ISO_10_S, OC_10_S, FL_12_S, LFL_12_S, FL_15_S, LFL_15_S, OC_15_S, LFL_20_S, FL_26_S, FL__2__4_S, VQ__2__4_S, FL__2__4d5_S, FL__2__5_S, Q__2__5_S, FL__2__5d5_S, FL__2__6_S, Q__2__6_S, FL__2__7_S, FL__2__8_S, OC__2__8_S, VQ__2__8_S, FL__2__10_S, Q__2__10_S, FL__2__12_S, FL__2__15_S, Q__2__15_S, FL__2__20_S, FL__2__25_S, Q__3__5_S, VQ__3__5_S, FL__3__6_S, FL__2p1__6_S, Q__3__6_S, FL__3__8_S, FL__3__9_S, FL__3__10_S, FL__2p1__10_S, OC__3__10_S, Q__3__10_S, FL__3__12_S, FL__2p1__12_S, FL__2p1__13d5_S, FL__3__15_S, FL__2p1__15_S, VQ__3__15_S, FL__3__20_S, VQ__4__4_S, Q__4__6_S, FL__4__10_S, Q__4__10_S, FL__4__12_S, Q__4__12_S, FL__4__15_S, FL__4__16_S, FL__4__20_S, Q__4__20_S, Q__4__28_S, FL__4__30_S, Q__5__7_S, Q__5__10_S, FL__5__12_S, FL__5__20_S, FL__6__15_S, VQ__6__pLFL_10_S, Q__6__pLFL_15_S, VQ__6__pLFL_15_S, VQ__9__10_S, Q__9__15_S, 
		/**
		 * These constants have no table rows of their own. Their lists are the ones put by the
		 * outer static block, and together they form the "MO" prefix group of eight constants.
		 */
		MO__A__6_S, MO__A__8_S, MO__U__10_S, MO__A__10_S, MO__D__10_S, MO__A__15_S, MO__U__15_S ,MO__B__15_S, 
		/**
		 * Type set by both custom factories. Those factories never file anything, so its list
		 * stays empty.
		 */
		Custom;
		
		/**
		 * Name prefix before the first underscore, used as the key in flashCodeTypeMap, for
		 * example "FL" for FL__2__5_S and "LFL" for LFL_10_S.
		 */
		private String flashType;
		/**
		 * Display text returned by toString and getText, set by a constructor and then set again,
		 * to the same value, by initialise.
		 */
		private String text;

		/**
		 * Derives the text from the name. "FL_1d5_S" becomes "FL 1.5 S", "FL__2__5_S" becomes "FL
		 * (2) 5 S", and "Q__6__pLFL_15_S" becomes "Q (6) +LFL 15 S". Only lower-case d and p are
		 * replaced, so the D in MO__D__10_S stays.
		 */
		private FlashCodeType()
		{
			this.text = name().replace("d", ".").replace("p", "+").replaceFirst("__", " (").replaceFirst("__", ") ").replace("_", " ");
		}
		
		/**
		 * Used when the name cannot produce the text. For F__Steady_Light__, the default
		 * derivation would turn the "d" in "Steady" into a dot.
		 */
		private FlashCodeType(String text)
		{
			this.text = text;
		}

		/**
		 * Registers the constants only once all of them exist, so the outer class, if this is what
		 * first loads it, builds its table from constructed constants and not from nulls.
		 */
		static
		{
			for (FlashCodeType type : values())
			{
				// Passes each constant's own text, so initialise leaves the text unchanged and
				// does its work through the map updates.
				type.initialise(type.text);
			}
		}
		
		/**
		 * Runs during enum initialisation and writes into the outer class's static maps. Every
		 * constant, Custom included, gets a characteristic list, empty unless the table filed
		 * entries under it first.
		 */
		private void initialise(String text)
		{
			this.text = text;
			// Keeps a list that already exists. That happens when the outer class finished its
			// static block inside this enum's initialisation, and those lists already hold table
			// rows or Morse entries. A constant with no rows, such as Q__3__10_S, gets an empty
			// list, not null.
			if (!flashCodeTypeListMap.containsKey(this))
			{
				flashCodeTypeListMap.put(this, new ArrayList<>());
			}
			
			// Finds where the prefix ends. "VQ_0d5_S" gives 2 and so "VQ", and "FL__2__4_S" gives
			// 2 and so "FL".
			int end = name().indexOf("_");
			// Names without an underscore, None and Custom, use the whole name as their prefix.
			if (end == -1)
			{
				end = name().length();
			}
			this.flashType = name().substring(0, end);
			
			// Groups constants by prefix. values() runs in declaration order, so each group lists
			// its constants in the order they are declared, for example "ISO" from ISO_2_S through
			// ISO_10_S.
			List<FlashCodeType> list = flashCodeTypeMap.get(flashType);
			if (list == null)
			{
				list = new ArrayList<>();
				flashCodeTypeMap.put(flashType, list);
			}
			list.add(this);
		}
		
		/**
		 * Returns the display text, not the constant name, so lists and combo boxes show for
		 * example "FL (2) 5 S".
		 */
		@Override
		public String toString()
		{
			return text;
		}

		public String getText()
		{
			return text;
		}

		/**
		 * Prefix key for flashCodeTypeMap. It is null only if read before the enum's static block
		 * has run.
		 */
		public String getFlashType()
		{
			return flashType;
		}
	}

	/**
	 * Either derived from the phases by deriveDescription or, for table rows built with a
	 * description, the given text as it stands.
	 */
	private String flashDescription;
	/**
	 * Phases in play order. Every table row and both factories' results share this array with
	 * callers through getFlashSequence.
	 */
	private FlashDefinition[] flashSequence;
	/**
	 * Type this instance was built with. Table rows that are borrowed by the Morse lists still
	 * report their original type here.
	 */
	private FlashCodeType flashCodeType;

	/**
	 * Shows the description, so a row's display text is its timing, such as "0.5 on 1.0 off, 0.5
	 * on 3.0 off", not its type.
	 */
	@Override
	public String toString()
	{
		return flashDescription;
	}
	
	/**
	 * initialise has usually put a list for every FlashCodeType constant, so this normally appends
	 * to that list. The null branch runs when the enum was loaded first, before initialise.
	 */
	private void addCharacteristicToMap()
	{
		// Looks up the list for this row's own type; the Morse types are never passed here.
		List<LanternFlashCharacteristic> list = flashCodeTypeListMap.get(this.flashCodeType);
		if (list == null)
		{
			list = new ArrayList<LanternFlashCharacteristic>();
			flashCodeTypeListMap.put(this.flashCodeType, list);
		}
		list.add(this);		
	}
	
	/**
	 * Starts with type None and an empty phase array. The description stays null until the factory
	 * that called it sets one.
	 */
	private LanternFlashCharacteristic()
	{
		this.flashCodeType = FlashCodeType.None;
		this.flashSequence = new FlashDefinition[0];
	}
	
	/**
	 * Makes a new, unfiled instance on each call, with no phases and a fixed description. With no
	 * phases, getDutyCycleRatio gives 1.0, getTotalSequenceLength gives 0, and getFlashCode gives
	 * null because the instance is not in the table.
	 */
	public static LanternFlashCharacteristic createCustomFlashCharacteristic()
	{
		LanternFlashCharacteristic c = new LanternFlashCharacteristic();
		c.flashDescription = "Custom Flash Code";
		c.flashCodeType = FlashCodeType.Custom;
		return c;
	}
	
	/**
	 * Keeps the given array itself, as assigned here, and builds the description from it. So two
	 * phases of 10/20 and 10/60 units read as "0.5 on 1.0 off, 0.5 on 3.0 off".
	 */
	public static LanternFlashCharacteristic createCustomFlashCharacteristic(FlashDefinition[] flashSequence)
	{
		LanternFlashCharacteristic c = new LanternFlashCharacteristic();
		c.flashSequence = flashSequence;
		c.flashCodeType = FlashCodeType.Custom;	
		c.deriveDescription();
		return c;	
	}
	
	/**
	 * Builds an untyped table row by delegating with type None, so its description is derived from
	 * the phases.
	 */
	private LanternFlashCharacteristic(int... flashSequence)
	{
		this(FlashCodeType.None, flashSequence);
	}
	
	/**
	 * Joins one "x.x on y.y off" entry per phase with ", ", placing a comma before every entry
	 * except the first. An empty sequence yields "".
	 */
	private void deriveDescription()
	{
		this.flashDescription="";
		boolean commaRequired=false;
		for(FlashDefinition thisPhase:this.flashSequence)
		{
			if(commaRequired)
			{
				this.flashDescription += ", ";
			}
			else
			{
				commaRequired = true;
			}
			// Converts 50 ms units to seconds: 6 units × 0.05 = 0.3 s, and 250 units = 12.5 s.
			float timeOn = thisPhase.getOnTime50msUnits() * 0.05f;
			float timeOff = thisPhase.getOffTime50msUnits() * 0.05f;
			// Locale.UK fixes the decimal point as ".", so the text does not depend on the default
			// locale, and %.1f rounds each time to one decimal place.
			this.flashDescription += String.format(Locale.UK, "%.1f on %.1f off", timeOn, timeOff);
		}
		
	}
	
	/**
	 * Reads the varargs as on/off pairs, so an array of length 2n becomes n phases. For example,
	 * {10, 20, 10, 60} becomes two phases, after which the description is derived.
	 */
	private LanternFlashCharacteristic(FlashCodeType flashCodeType, int... flashSequence)
	{
		this.flashCodeType = flashCodeType;
		if(flashSequence.length%2 == 0)
		{	
			this.flashSequence = new FlashDefinition[flashSequence.length/2];
			// Steps two values at a time, so slot i/2 receives the pair at i and i+1.
			for(int i = 0; i < flashSequence.length; i+=2)
			{
				FlashDefinition thisPhase = FlashDefinition.from50msUnits(flashSequence[i], flashSequence[i+1]);		
				this.flashSequence[i/2] = thisPhase;
			}
		}
		deriveDescription();
	}

	/**
	 * Same pairing as the other constructor, but the description is stored as given and
	 * deriveDescription is not called. This lets rows phrase repeats as "x8" or merge a 250/0
	 * split into one gap.
	 */
	private LanternFlashCharacteristic(FlashCodeType flashCodeType, String description, int... flashSequence)
	{
		this.flashCodeType = flashCodeType;
		this.flashDescription = description;
		if(flashSequence.length%2 == 0)
		{	
			this.flashSequence = new FlashDefinition[flashSequence.length/2];
			for(int i = 0; i < flashSequence.length; i+=2)
			{
				FlashDefinition thisPhase = FlashDefinition.from50msUnits(flashSequence[i], flashSequence[i+1]);		
				this.flashSequence[i/2] = thisPhase;
			}
		}
	}

	/**
	 * Codes below 256 return the shared table instance in that slot. The codes 0x0FFF and 0x0FFE
	 * return a new custom characteristic on each call, and any other larger code returns null.
	 */
	public static LanternFlashCharacteristic getCharacteristic(int flashCode)
	{
		LanternFlashCharacteristic characteristic = null;
		if (flashCode < flashCharacteristics.length)
		{
			characteristic = flashCharacteristics[flashCode];
		}
		else
		{
			// Codes 0x0FFF and 0x0FFE map to a custom characteristic
			if (flashCode == 0x0FFF || flashCode == 0x0FFE)
			{
				characteristic = LanternFlashCharacteristic.createCustomFlashCharacteristic();
			}
		}

		return characteristic;
	}

	/**
	 * Unwraps the numeric code and applies the same rules as the int overload.
	 */
	public static LanternFlashCharacteristic getCharacteristic(LanternFlashCode flashCode)
	{
		return LanternFlashCharacteristic.getCharacteristic(flashCode.getFlashCode());
	}
	
	/**
	 * Returns the map's own list, not a copy, so changes made by a caller show in later lookups.
	 * Morse types return the lists built in the static block, and types with no rows return an
	 * empty list.
	 */
	public static List<LanternFlashCharacteristic> getFlashCharacteristicsForCodeType(FlashCodeType flashCodeType)
	{
		return LanternFlashCharacteristic.flashCodeTypeListMap.get(flashCodeType);
	}
	

	/**
	 * Largest on time among the phases, in 50 ms units. For {6, 14, …, 40, 140} it returns 40, and
	 * for an empty sequence it returns 0.
	 */
	public int getLongestOnTime50ms()
	{
		int longestOnTime=0;
		for(FlashDefinition flash:this.flashSequence)
		{
			if(flash.getOnTime50msUnits()>longestOnTime)longestOnTime=flash.getOnTime50msUnits();
		}
		return longestOnTime;
	}
	
	/**
	 * Cycle length in 50 ms units, counting both on and off of every phase, so 250/0 splits add up
	 * correctly. For {14, 10, 14, 10, 38, 214} it gives 300, which is 15 s.
	 */
	public int getTotalSequenceLength()
	{
		int totalTime = 0;
		for(FlashDefinition flash:this.flashSequence)
		{
			totalTime += flash.getOnTime50msUnits() + flash.getOffTime50msUnits();
		}
		return totalTime;
	}


	/**
	 * Returns the internal array, so writing into it changes this characteristic, and for table
	 * rows that change is seen by every caller.
	 */
	public FlashDefinition[] getFlashSequence()
	{
		return flashSequence;
	}


	/**
	 * On time divided by total time. For {10, 20, 10, 60}, 20 / 100 gives 0.2, and for {0, 30, 30,
	 * 0}, 30 / 60 gives 0.5.
	 */
	public float getDutyCycleRatio()
	{
		int totalTime = 0;
		int totalOnTime = 0;
		for(FlashDefinition flash:this.flashSequence)
		{
			totalTime+=flash.getOnTime50msUnits()+flash.getOffTime50msUnits();
			totalOnTime+=flash.getOnTime50msUnits();
		}
		if(this.flashSequence.length == 0)
		{
			// An empty sequence counts as a 100% duty cycle
			totalTime = 1;
			totalOnTime=totalTime;
		}
		// Float division: a non-empty sequence whose phases are all zero, such as the {0, 0} rows,
		// gives 0f/0f, which is NaN in Java.
		float dutyCycle=(float)totalOnTime/(float)totalTime;
		return dutyCycle;
	}

	public String getFlashDescription()
	{
		return flashDescription;
	}
	
	/**
	 * Returns the type the instance was built with, not any Morse type whose list also holds it.
	 */
	public FlashCodeType getFlashCodeType()
	{
		return flashCodeType;
	}
	
	/**
	 * Finds this instance's slot by identity, comparing references and not equal phases, so code
	 * 39 and code 40, which share phases, still return their own codes. Instances outside the
	 * table, including custom ones, give null, and each call returns a new LanternFlashCode.
	 */
	public LanternFlashCode getFlashCode()
	{
		LanternFlashCode flashCode = null;
		for (int i = 0; i < flashCharacteristics.length && flashCode == null; i++)
		{
			if (flashCharacteristics[i] == this)
			{
				flashCode = new LanternFlashCode(i);
			}
		}
		return flashCode;
	}

	/**
	 * Returns the HashMap's live key view of prefixes such as "FL", "OC" and "MO", in no fixed
	 * order.
	 */
	public static Set<String> getFlashCodeTypes()
	{
		return flashCodeTypeMap.keySet();
	}

	/**
	 * Returns the map's own list of constants for that prefix, in declaration order, or null for a
	 * prefix no constant has.
	 */
	public static List<FlashCodeType> getFlashCodeTypes(String flashType)
	{
		return flashCodeTypeMap.get(flashType);
	}
}
