package de.dramerex.robotics.battery;

import java.io.Serializable;
import java.util.Locale;

/**
 * Battery state of a robot.
 * 
 */
public final class BatteryState implements Serializable {

  private static final long serialVersionUID = -9196663225306914299L;
  private final double voltage;
  private final double current;
  private final short charge;
  private final short remainingTime;
  private final short chargerStatus;

  public BatteryState(double voltage, double current, short charge, short remainingTime,
      short chargerStatus) {

    this.voltage = voltage;
    this.current = current;
    this.charge = charge;
    this.remainingTime = remainingTime;
    this.chargerStatus = chargerStatus;
  }

  /**
   * Returns the current battery voltage.
   * 
   * @return the voltage of the battery in volts
   */
  public double getVoltage() {
    return voltage;
  }

  /**
   * Returns the current battery usage.
   * 
   * @return the current usage of the battery in amperes
   */
  public double getCurrent() {
    return current;
  }

  /**
   * Returns the charge state of the battery.
   * 
   * @return the battery charge (percentage)
   */
  public short getCharge() {
    return charge;
  }

  /**
   * Returns the remaining time of battery.
   * 
   * @return The remaining time in minutes
   */
  public short getRemainingTime() {
    return remainingTime;
  }

  /**
   * Returns the the charger status.
   * 
   * @return The charger status (VendorSpecific)
   */
  public short getChargerStatus() {
    return chargerStatus;
  }

  /**
   * Indicates if the battery is currently discharging.
   * 
   * @return true if the battery is discharging; otherwise false
   */
  public boolean isDischarging() {
    // Sign convention: positive current means discharging and negative means charging; exactly
    // zero is neither.
    return (current > 0);
  }

  /**
   * Indicates if the battery is currently charging.
   * 
   * @return true if the battery is charging; otherwise false
   */
  public boolean isCharging() {
    return (current < 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BatteryState)) {
      return false;
    }
    BatteryState other = (BatteryState) obj;

    // Double.compare makes NaN equal to NaN and 0.0 different from -0.0, which keeps equals
    // consistent with the doubleToLongBits hash.
    if (charge == other.charge && chargerStatus == other.chargerStatus
        && remainingTime == other.remainingTime && Double.compare(current, other.current) == 0
        && Double.compare(voltage, other.voltage) == 0) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The short fields widen to int; the doubles are folded from 64 to 32 bits below.
    result = prime * result + charge;
    result = prime * result + chargerStatus;
    result = prime * result + remainingTime;
    long temp = Double.doubleToLongBits(current);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(voltage);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // Locale.US fixes '.' as the decimal separator, e.g. "BatteryState(80%, 45min 12.500V, 1.250A,
    // 0)".
    return String.format(Locale.US, "BatteryState(%d%%, %smin %.3fV, %.3fA, %d)", charge,
        remainingTime, voltage, current, chargerStatus);
  }
}
