/*
 * Finds the power system row for a product and software in the raw CSV resource
 * lantern_power_system and builds a LanternPowerSystem from its columns. Every call reopens and
 * rescans the resource from the top. Blank lines, lines starting with "#", and lines without
 * exactly 18 comma-separated fields are skipped. Matching uses only the product and software
 * columns, and the first matching row wins.
 */
package com.calnotro.lantern.data;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.ProductType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LanternPowerSystemDatabase {
	/**
	 * Hardware and software-version columns only count toward this total; they are never compared.
	 */
	private static final int EXPECTED_NUMBER_OF_COLUMNS = 18;
	private static final int PRODUCT_COLUMN = 0;
	private static final int HARDWARE_COLUMN = 1;
	private static final int SOFTWARE_COLUMN = 2;
	private static final int SW_VERSION_COLUMN = 3;
	private static final int BATTERY_VOLTAGE_COLUMN = 4;
	private static final int BATTERY_CAPACITY_COLUMN = 5;
	private static final int NUM_SOLAR_PANELS_COLUMN = 6;
	private static final int POWER_PER_PANEL_COLUMN = 7;
	private static final int VMP_COLUMN = 8;
	private static final int SOLAR_GEOMETRIC_COLUMN = 9;
	private static final int SOLAR_TILT_ANGLE_COLUMN = 10;
	private static final int BOOSTER_FAC_COLUMN = 11;
	private static final int BOOSTER_WATTS_COLUMN = 12;
	private static final int Q_CURRENT_COLUMN = 13;
	private static final int GPS_COLUMN = 14;
	private static final int GSM_COLUMN = 15;
	private static final int RADIO_COLUMN = 16;
	private static final int ECLIPSE_CURRENT_COLUMN = 17;

	private Context context;

	public LanternPowerSystemDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Lookup the Lantern power system details for the given product and software.
	 * @param product - The product type to get the power system details for.
	 * @param software - The software of the lantern to get the power system details for.
	 * @return - The power system for the given product and software, or null if not available
	 */
	public LanternPowerSystem getPowerSystemDetails(ProductType product, String software){
		LanternPowerSystem powerSystem = null;
		try {
			InputStream in_s =
					context.getResources().openRawResource(R.raw.lantern_power_system);

			BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));

			// The loop ends at the first row that produces a power system, so rows for a specific
			// software must come before "*" rows to take priority.
			while(reader.ready() && powerSystem == null){
				String line = reader.readLine();
				if(line.isEmpty()){
					continue;
				}

				if(line.startsWith("#")){
					continue;
				}

				// String.split drops trailing empty fields, so a row ending in blank columns has
				// fewer than 18 parts and is skipped.
				String[] powerLine = line.split(",");
				if(powerLine.length != EXPECTED_NUMBER_OF_COLUMNS){
					// Something gone wrong.
					continue;
				}

				// Check product
				int productIntValue = Integer.parseInt(powerLine[PRODUCT_COLUMN].trim(), 16);
				// The product column is parsed as hex, e.g. "1A" becomes 26, before comparing with
				// product.getValue(). A non-hex entry throws, and the catch then ends the whole
				// lookup.
				if(productIntValue != product.getValue()){
					continue;
				}

				// Check software
				String fileSoftware = powerLine[SOFTWARE_COLUMN].trim();
				// Software matches case-insensitively or by the "*" wildcard. A null software
				// never equals a row value, so only "*" rows match it.
				if(! (fileSoftware.equalsIgnoreCase(software) || fileSoftware.equals("*"))){
					continue;
				}

				// Find the rest of the power system details.
				float batteryVoltage = Float.parseFloat(powerLine[BATTERY_VOLTAGE_COLUMN].trim());

				float batteryCapacityAmpHours = Float.parseFloat(powerLine[BATTERY_CAPACITY_COLUMN].trim());

				int numberOfSolarPanels  = Integer.parseInt(powerLine[NUM_SOLAR_PANELS_COLUMN].trim());

				float powerPerSolarPanelWatts = Float.parseFloat(powerLine[POWER_PER_PANEL_COLUMN].trim());

				float voltageAtMaxPowerPointVmp  = Float.parseFloat(powerLine[VMP_COLUMN].trim());

				float solarGeometricFactor  = Float.parseFloat(powerLine[SOLAR_GEOMETRIC_COLUMN].trim());

				float solarTiltAngleDeg  = Float.parseFloat(powerLine[SOLAR_TILT_ANGLE_COLUMN].trim());

				int boosterFac  = Integer.parseInt(powerLine[BOOSTER_FAC_COLUMN].trim());

				float boosterWatts  = Float.parseFloat(powerLine[BOOSTER_WATTS_COLUMN].trim());

				float qCurrent  = Float.parseFloat(powerLine[Q_CURRENT_COLUMN].trim());

				float gpsCurrent  = Float.parseFloat(powerLine[GPS_COLUMN].trim());

				float gsmCurrent  = Float.parseFloat(powerLine[GSM_COLUMN].trim());

				float radioCurrent  = Float.parseFloat(powerLine[RADIO_COLUMN].trim());

				float eclipseCurrent  = Float.parseFloat(powerLine[ECLIPSE_CURRENT_COLUMN].trim());

				// Arguments follow the constructor's order, which differs from nothing but must be
				// kept aligned if columns are added.
				powerSystem = new LanternPowerSystem(batteryVoltage, batteryCapacityAmpHours, numberOfSolarPanels, powerPerSolarPanelWatts, voltageAtMaxPowerPointVmp, solarGeometricFactor, solarTiltAngleDeg, boosterFac, boosterWatts, qCurrent, gpsCurrent, gsmCurrent, radioCurrent, eclipseCurrent);
			}
			reader.close();
		} catch (Exception e) {
			// Any exception, such as a malformed number in a candidate row, abandons the scan; the
			// method then returns powerSystem as it stands, normally null.
			e.printStackTrace();
		}
		return powerSystem;
	}
}
