/*
 * Immutable-style record of a lantern's battery, solar panel and current-draw figures, as parsed
 * by LanternPowerSystemDatabase from one resource row. The constructor also derives two values: a
 * PV charge efficiency and a total board current. Only battery capacity can be changed afterwards,
 * and neither derived value depends on it, so no recalculation is needed.
 */
package com.calnotro.lantern.data;

public class LanternPowerSystem {

    private float batteryVoltage;
    private float batteryCapacityAmpHours;
    private int numberOfSolarPanels;
    private float powerPerSolarPanelWatts;

    private float voltageAtMaxPowerPointVmp;
    private float solarGeometricFactor;
    private float solarPanelTiltAngleDeg;
    private int boosterFac;
    private float boosterWatts;
    private float qCurrentmA;
    private float gpsCurrentmA;
    private float gsmCurrentmA;
    private float radioCurrentmA;
    private float eclipseCurrentmA;
    private float pvChargeEfficiency;
    private float boardConsumptionmA;

    /**
     * Stores the power system values; the PV charge efficiency and the total board consumption
     * are derived from them.
     */
    public LanternPowerSystem(float batteryVoltage, float batteryCapacityAmpHours, int numberOfSolarPanels, float powerPerSolarPanelWatts,
            float voltageAtMaxPowerPointVmp, float solarGeometricFactor, float solarPanelTiltAngleDeg, int boosterFac,
            float boosterWatts, float qCurrentmA, float gpsCurrentmA, float gsmCurrentmA, float radioCurrentmA, float eclipseCurrentmA) {
        super();
        this.batteryVoltage = batteryVoltage;
        this.batteryCapacityAmpHours = batteryCapacityAmpHours;
        this.numberOfSolarPanels = numberOfSolarPanels;
        this.powerPerSolarPanelWatts = powerPerSolarPanelWatts;
        this.voltageAtMaxPowerPointVmp = voltageAtMaxPowerPointVmp;
        this.solarGeometricFactor = solarGeometricFactor;
        this.solarPanelTiltAngleDeg = solarPanelTiltAngleDeg;
        this.boosterFac = boosterFac;
        this.boosterWatts = boosterWatts;
        this.qCurrentmA = qCurrentmA;
        this.gpsCurrentmA = gpsCurrentmA;
        this.gsmCurrentmA = gsmCurrentmA;
        this.radioCurrentmA = radioCurrentmA;
        this.eclipseCurrentmA = eclipseCurrentmA;
        // Float division of battery voltage by the panel's max-power-point voltage, e.g. 12 / 17.5
        // ≈ 0.686. A zero Vmp yields Infinity, or NaN if both are zero, rather than throwing.
        this.pvChargeEfficiency = batteryVoltage / voltageAtMaxPowerPointVmp;
        // Sums the quiescent, GPS, GSM and radio currents; eclipse current is left out of this
        // total.
        this.boardConsumptionmA = qCurrentmA + gpsCurrentmA + gsmCurrentmA + radioCurrentmA;
        
    }

    public void setBatteryCapacityAmpHours(float batteryCapacityAmpHours) {
        this.batteryCapacityAmpHours = batteryCapacityAmpHours;
    }


    /*
     * Getters.
     */
    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public float getBatteryCapacityAmpHours() {
        return batteryCapacityAmpHours;
    }

    public int getNumberOfSolarPanels() {
        return numberOfSolarPanels;
    }

    public float getPowerPerSolarPanelWatts() {
        return powerPerSolarPanelWatts;
    }

    public float getVoltageAtMaxPowerPointVmp() {
        return voltageAtMaxPowerPointVmp;
    }

    public float getSolarGeometricFactor() {
        return solarGeometricFactor;
    }

    public float getSolarPanelTiltAngleDeg() {
        return solarPanelTiltAngleDeg;
    }

    public int getBoosterFac() {
        return boosterFac;
    }

    public float getBoosterWatts() {
        return boosterWatts;
    }

    public float getqCurrentmA() {
        return qCurrentmA;
    }

    public float getGpsCurrentmA() {
        return gpsCurrentmA;
    }

    public float getGsmCurrentmA() {
        return gsmCurrentmA;
    }

    public float getRadioCurrentmA() {
        return radioCurrentmA;
    }

    public float getEclipseCurrentmA() {
        return eclipseCurrentmA;
    }

    public float getPvChargeEfficiency() {
        return pvChargeEfficiency;
    }
    
    /**
     * Recomputes the draw from the stored currents instead of using boardConsumptionmA, so that
     * absent modules are excluded. The quiescent current is always counted. For example, q=5,
     * gsm=20, gps=30, radio=10 with only hasGsm true gives 25 mA. Eclipse current is never
     * included.
     */
    public float getBoardConsumptionmA(boolean hasGsm, boolean hasGps, boolean hasRadio) {
		float consumption_mA = qCurrentmA;
		if(hasGsm){
			consumption_mA += gsmCurrentmA;
		}
		if(hasGps){
			consumption_mA += gpsCurrentmA;
		}
		if(hasRadio){
			consumption_mA += radioCurrentmA;
		}
		return consumption_mA;
	}
}
