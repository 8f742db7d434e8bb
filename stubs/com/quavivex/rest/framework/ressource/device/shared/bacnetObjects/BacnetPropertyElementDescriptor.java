// Stand-in for the REST framework module's descriptor of one BACnet property element of a
// read/write-property-multiple request or answer, with its error fields.
package com.quavivex.rest.framework.ressource.device.shared.bacnetObjects;

public class BacnetPropertyElementDescriptor
{
  public BacnetPropertyElementDescriptor(String objectType, Number objectTypeId, int[] instances, String propertyName,
                                         Number propertyId, int arrayIndex, int priority, String[] values, boolean asn)
  {
    this.objectType = objectType;
    this.instances = instances;
    this.propertyName = propertyName;
    this.arrayIndex = arrayIndex;
    this.values = values;
  }

  public String getObjectType() { return objectType; }

  public int getObjectInstance() { return instances[0]; }

  public int[] getObjectInstances() { return instances; }

  public String getPropertyName() { return propertyName; }

  public int getArrayIndex() { return arrayIndex; }

  public String getValue() { return values[0]; }

  public String[] getValues() { return values; }

  public String getErrorMessage() { return errorMessage; }

  public void setErrorMessage(String s) { errorMessage = s; }

  public String getErrorCode() { return errorCode; }

  public void setErrorCode(String s) { errorCode = s; }

  public String getErrorClass() { return errorClass; }

  public void setErrorClass(String s) { errorClass = s; }

  private final String objectType;
  private final int[] instances;
  private final String propertyName;
  private final int arrayIndex;
  private final String[] values;
  private String errorMessage;
  private String errorCode;
  private String errorClass;
}
