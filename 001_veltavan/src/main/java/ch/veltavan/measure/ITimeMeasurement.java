/*
 * Contract for a running time measurement that carries extra properties and can be stopped and
 * closed.
 */
package ch.veltavan.measure;

public interface ITimeMeasurement {

  void addAdditionalInfo(String pPropertyName, Object pPropertyValue);
  
  void addAdditionalInfo(Object info);

  boolean isEnabled();

  void stop();

  void stopAndClose();

  void close();
}
