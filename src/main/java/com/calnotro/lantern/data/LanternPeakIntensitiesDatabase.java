package com.calnotro.lantern.data;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.MaximumPermittedIntensity;
import com.calnotro.lantern.types.ProductType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Looks up intensity ratings in the raw CSV resource lantern_peak_intensities, re-reading it on
 * every call. Rows need exactly eight columns; the hardware and software version columns are not
 * used for matching.
 */
public class LanternPeakIntensitiesDatabase {
	private static final int EXPECTED_NUMBER_OF_COLUMNS = 8;
	private static final int PRODUCT_COLUMN = 0;
	private static final int HARDWARE_COLUMN = 1;
	private static final int SOFTWARE_COLUMN = 2;
	private static final int SW_VERSION_COLUMN = 3;
	private static final int COLOUR_COLUMN = 4;
	private static final int PEAK_INTENSITY_COLUMN = 5;
	private static final int MAXIMUM_PERMITTED_INTENSITY_COLUMN = 6;
	private static final int PEAK_LIGHT_CURRENT_COLUMN = 7;

	private Context context;

	public LanternPeakIntensitiesDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Interpret the resource's string representation of a maximum permitted intensity. This can be a hex byte ("0x..") or a decimal value in 1000 steps.
	 * @param maxPermittedString - String read from configuration file.
	 * @return - The parsed MaximumPermittedIntensity, or null if the string could not be parsed
	 */
	private MaximumPermittedIntensity parseMaximumPermittedIntensity(String maxPermittedString) {
		MaximumPermittedIntensity maximumPermittedIntensity = null;
		// Only one or two hex digits are accepted, e.g. "0x7F". Byte.parseByte is signed, so
		// "0x80" to "0xFF" fail and give null.
		if(maxPermittedString.startsWith("0x")){
			if(maxPermittedString.length() == 3 || maxPermittedString.length() == 4){
				String s = maxPermittedString.substring(2);
				try {
					byte maxPermittedByte = Byte.parseByte(s, 16);
					maximumPermittedIntensity = MaximumPermittedIntensity.fromByte(maxPermittedByte);
				} catch (NumberFormatException e) {
				}
			}
		} else {
			// Probably a percentage
			try {
				// The decimal form must fit a short (-32768 to 32767), otherwise the result is
				// null.
				short maximum1000Step = Short.parseShort(maxPermittedString);
				maximumPermittedIntensity = MaximumPermittedIntensity.fromShort(maximum1000Step);
			} catch (NumberFormatException e) {
			}
		}
		return maximumPermittedIntensity;
	}
	
	/**
	 * Get the maximum rated peak intensity for the given product, software and colour
	 * @param product - Product type
	 * @param software - Software version of the lantern
	 * @param colour - Colour of light
	 * @return - The PeakIntensityRating found, or null if unavailable
	 */
	public PeakIntensityRating getPeakIntensity(ProductType product, String software, LanternColour colour){
		PeakIntensityRating peakIntensity = getPeakIntensityForColour(product, software, colour);
		// When no row matches the colour, the first colour listed for the product is used, so the
		// rating may be for a different colour.
		if(peakIntensity == null){
			// Get a colour from the database, just to get some values.
			ArrayList<LanternColour> validColours = getValidColoursForProduct(product, software);
			if(!validColours.isEmpty()){
				peakIntensity = getPeakIntensityForColour(product, software, validColours.get(0));	
			}
		}
		return peakIntensity;
	}

	private PeakIntensityRating getPeakIntensityForColour(ProductType product, String software, LanternColour colour){
		PeakIntensityRating peakIntensity = null;
		try {
			InputStream in_s =
					context.getResources().openRawResource(R.raw.lantern_peak_intensities);

			BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));

			// The first matching row with a parseable maximum wins, so file order decides between
			// overlapping rows.
			while(reader.ready() && peakIntensity == null){
				String line = reader.readLine();
				if(line == null){
					break;
				}

				if(line.isEmpty()){
					continue;
				}

				if(line.startsWith("#")){
					continue;
				}

				String[] intensityLine = line.split(",");
				// Any other column count skips the line, so fields cannot contain commas.
				if(intensityLine.length != EXPECTED_NUMBER_OF_COLUMNS){
					// Something gone wrong.
					continue;
				}

				// Check product
				int productIntValue = Integer.parseInt(intensityLine[PRODUCT_COLUMN].trim(), 16);
				// The product column is hex. A bad value throws, and the outer catch ends the
				// whole search with null, not just this row.
				if(productIntValue != product.getValue()){
					continue;
				}

				// Check software
				String fileSoftware = intensityLine[SOFTWARE_COLUMN].trim();
				// A null software matches every row; "*" in the file matches any software, and
				// comparison ignores case.
				if(software != null && !fileSoftware.equalsIgnoreCase(software) && ! fileSoftware.equals("*")){
					continue;
				}

				// Check colour
				String fileColourString = intensityLine[COLOUR_COLUMN].trim();
				LanternColour fileColour = LanternColour.fromString(fileColourString);
				// "*" in the colour column matches any colour. colour must not be null.
				if(!colour.equals(fileColour) && !fileColourString.equals("*")){
					continue;
				}

				// An unparseable number here ends the whole search with null through the catch.
				int peakIntensityCandela = Integer.parseInt(intensityLine[PEAK_INTENSITY_COLUMN].trim());
				String maxPermittedString = intensityLine[MAXIMUM_PERMITTED_INTENSITY_COLUMN].trim();
				MaximumPermittedIntensity maximumPermittedIntensity = parseMaximumPermittedIntensity(maxPermittedString);
				float peakLightCurrent_mA = Float.parseFloat(intensityLine[PEAK_LIGHT_CURRENT_COLUMN].trim());
				// A row whose maximum permitted value fails to parse is skipped and the search
				// goes on.
				if(maximumPermittedIntensity != null){
					peakIntensity = new PeakIntensityRating(peakIntensityCandela, maximumPermittedIntensity, peakLightCurrent_mA);					
				}
			}

			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return peakIntensity;
	}

	/**
	 * Lookup which colours of light are available for the giving lantern description
	 * @param product - Product type
	 * @param software - Software version of the lantern
	 * @return - List of the LanternColours where the data for that lantern is available
	 */
	public ArrayList<LanternColour> getValidColoursForProduct(ProductType product, String software) {
		// Returns an empty list, never null, on no match or read failure. Each matching row adds
		// its colour, so a colour listed twice appears twice, in file order.
		ArrayList<LanternColour> colours = new ArrayList<LanternColour>();
		try {
			InputStream in_s =
					context.getResources().openRawResource(R.raw.lantern_peak_intensities);

			BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));

			// If a later row throws, the colours collected so far are still returned.
			while(reader.ready()){
				String line = reader.readLine();
				if(line == null){
					break;
				}

				if(line.isEmpty()){
					continue;
				}

				if(line.startsWith("#")){
					continue;
				}

				String[] intensityLine = line.split(",");
				if(intensityLine.length != EXPECTED_NUMBER_OF_COLUMNS){
					// Something gone wrong.
					continue;
				}

				// Check product
				int productIntValue = Integer.parseInt(intensityLine[PRODUCT_COLUMN].trim(), 16);
				if(productIntValue != product.getValue()){
					continue;
				}

				// Check software
				String fileSoftware = intensityLine[SOFTWARE_COLUMN].trim();
				if(software != null && !fileSoftware.equalsIgnoreCase(software) && ! fileSoftware.equals("*")){
					continue;
				}

				// Check colour
				String fileColourString = intensityLine[COLOUR_COLUMN].trim();
				LanternColour fileColour = LanternColour.fromString(fileColourString);
				colours.add(fileColour);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colours;
	}
}
