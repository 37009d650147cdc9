/*
 * Callback for the bridge's deviceSelected event, giving the device's name and serial.
 */
package at.evritra.reviermanager.web;

public interface OnDeviceSelectedListener {
    void deviceSelected(String deviceName, String deviceSerial);
}
