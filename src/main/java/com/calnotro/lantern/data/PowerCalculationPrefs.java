/*
 * Holds user settings for a lantern power budget and derives two scaling factors from them once,
 * at construction. The battery factor combines allowed discharge depth with yearly capacity loss
 * over a number of years. The solar factor applies yearly panel loss over the same years. There
 * are no setters, so the derived values cannot fall out of step with their inputs.
 */
package com.calnotro.lantern.data;

public class PowerCalculationPrefs {
	private static final int DEFAULT_BATTERY_DISCHARGE_PERCENTAGE = 20;
	private static final int DEFAULT_BATTERY_AGING_PERCENTAGE = 2;
	private static final int DEFAULT_YEARS_TO_AGE = 3;
	private static final int DEFAULT_SOLAR_AGING_PERCENTAGE = 2;
	private static final float DEFAULT_HOURS_BEFORE_DUSK_AND_AFTER_DAWN = 1;
	private static final float DEFAULT_BATTERY_CHARGE_EFFICIENCY = 0.85f;

	private float batteryAllowedDischargeDepthPercentage;
	private float batteryAgingPerYearPercentage;
	private int numberOfYearsToAge;
	private float solarAgingPerYearsPercentage;
	private float hoursBeforeDuskAndAfterDawn;
	private float batteryCapacityScalar;
	private float agedSolarScalar;
	private float batteryChargeEfficiency;

	/**
	 * With the defaults (20%, 2%, 3 years, 2%), the battery scalar comes to about 0.753 and the
	 * solar scalar to about 0.941.
	 */
	public PowerCalculationPrefs() {
		batteryAllowedDischargeDepthPercentage = DEFAULT_BATTERY_DISCHARGE_PERCENTAGE;
		batteryAgingPerYearPercentage = DEFAULT_BATTERY_AGING_PERCENTAGE;
		numberOfYearsToAge = DEFAULT_YEARS_TO_AGE;
		solarAgingPerYearsPercentage = DEFAULT_SOLAR_AGING_PERCENTAGE;
		hoursBeforeDuskAndAfterDawn = DEFAULT_HOURS_BEFORE_DUSK_AND_AFTER_DAWN;
		batteryChargeEfficiency = DEFAULT_BATTERY_CHARGE_EFFICIENCY;
		doCalculations();
	}

	/**
	 * The int percentages widen to float fields, so the divisions by 100 in doCalculations stay
	 * fractional, e.g. 2 / 100 = 0.02, not 0.
	 */
	public PowerCalculationPrefs(
			float batteryAllowedDischargeDepthPercentage,
			int batteryAgingPerYearPercentage,
			int numberOfYearsToAge,
			int solarAgingPerYearsPercentage,
			float hoursBeforeDuskAndAfterDawn) {
		super();
		this.batteryAllowedDischargeDepthPercentage = batteryAllowedDischargeDepthPercentage;
		this.batteryAgingPerYearPercentage = batteryAgingPerYearPercentage;
		this.numberOfYearsToAge = numberOfYearsToAge;
		this.solarAgingPerYearsPercentage = solarAgingPerYearsPercentage;
		this.hoursBeforeDuskAndAfterDawn = hoursBeforeDuskAndAfterDawn;
		// Charge efficiency is not a parameter here; both constructors fix it at 0.85.
		batteryChargeEfficiency = DEFAULT_BATTERY_CHARGE_EFFICIENCY;
		doCalculations();
	}

	/**
	 * Must run after every input field is assigned, because it reads them through the getters.
	 */
	private void doCalculations() {
		// Calc battery scalar
		float batteryDepthScalar = 1 - (getBatteryAllowedDischargeDepthPercentage() / 100);
		float agingBatteryScalar = 1 - (getBatteryAgingPerYearPercentage() / 100);
		// Remaining usable capacity after discharge depth and compound aging, e.g. 0.8 × 0.98³ =
		// 0.8 × 0.941192 ≈ 0.753.
		batteryCapacityScalar = (float) (batteryDepthScalar * Math.pow(agingBatteryScalar, getNumberOfYearsToAge()));

		// Calc solar aging scalar
		float agingSolarScalar = 1 - (getSolarAgingPerYearsPercentage() / 100);
		// Compound panel aging only, e.g. 0.98³ ≈ 0.941. The hours before dusk and after dawn play
		// no part in either scalar.
		agedSolarScalar = (float) Math.pow(agingSolarScalar, getNumberOfYearsToAge());
	}

	public float getBatteryAllowedDischargeDepthPercentage() {
		return batteryAllowedDischargeDepthPercentage;
	}

	public float getBatteryAgingPerYearPercentage() {
		return batteryAgingPerYearPercentage;
	}

	public int getNumberOfYearsToAge() {
		return numberOfYearsToAge;
	}

	public float getSolarAgingPerYearsPercentage() {
		return solarAgingPerYearsPercentage;
	}

	public float getHoursBeforeDuskAndAfterDawn() {
		return hoursBeforeDuskAndAfterDawn;
	}

	public float getBatteryCapacityScalar(){
		return batteryCapacityScalar;
	}

	public float getAgedSolarScalar(){
		return agedSolarScalar;
	}

	public float getBatteryChargeEfficiency(){
		return batteryChargeEfficiency ; 
	}
}
