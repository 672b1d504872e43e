package com.adobe.framework;

/**
* File: DataStore.java
*
* Primitive data store for persistent or non-persistent organization of data.  By providing
* a simple set of methods for handling typed objects, we can store, retrieve and organize
* persistent data in a number of ways.
*
* Rules of Engagement:
* 1) Variable Naming Convention - Hungarian Notation with the following exceptions
*    a) function parameters are named in the form inTypeName
*    b) function return value temp names are named in the form result
* 2) File-level constants are opening brace to closing brace
*
*/
public abstract class DataStore {

  // name of the global namespace
  public static final String GLOBAL_NS = "adobe.global";

  // Define delimiter
  private final String delimiter = "_";

  /**
  * put(String, String, String) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, String inValue) {
    // The stored key is namespace + "_" + key, e.g. ("adobe.global", "port") becomes
    // "adobe.global_port"; ("a_b", "c") and ("a", "b_c") both become "a_b_c".
    putData(inNameSpace + delimiter + inKey, inValue);
  }

  /**
  * put(String, String, int) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, int inValue) {
    // Every value is stored as text; the typed getters parse it back.
    putData(inNameSpace + delimiter + inKey, Integer.toString(inValue));
  }

  /**
  * put(String, String, long) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, long inValue) {
    putData(inNameSpace + delimiter + inKey, Long.toString(inValue));
  }

  /**
  * put(String, String, float) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, float inValue) {
    putData(inNameSpace + delimiter + inKey, Float.toString(inValue));
  }

  /**
  * put(String, String, double) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, double inValue) {
    putData(inNameSpace + delimiter + inKey, Double.toString(inValue));
  }

  /**
  * put(String, String, boolean) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, boolean inValue) {
    putData(inNameSpace + delimiter + inKey, Boolean.toString(inValue));
  }

  /**
  * put(String, String, byte[]) - sets the value for the key and data type
  */
  public void put(String inNameSpace, String inKey, byte[] inValue) {

    // Byte arrays are kept as Base64 text and decoded by getByteArray.
    String newValue = Base64.encodeBytes(inValue);
    putData(inNameSpace + delimiter + inKey, newValue);
  }


  /**
  * getString(String, String) - gets the value for the key
  */
  public String getString(String inNameSpace, String inKey) throws Exception {
    
    // getData throws for an absent key, so every getter throws rather than returning a default.
    Object value = getData(inNameSpace + delimiter + inKey);
    String result = value.toString();
    return result;
  }


  /**
  * getInt(String, String) - gets the value for the key
  */
  public int getInt(String inNameSpace, String inKey) throws Exception {
      
    Object value = getData(inNameSpace + delimiter + inKey);
    // Text that is not a valid int throws NumberFormatException.
    int result = Integer.parseInt(value.toString());
    return result;
  }

  /**
  * getLong(String, String) - gets the value for the key
  */
  public long getLong(String inNameSpace, String inKey) throws Exception {
    
    Object value = getData(inNameSpace + delimiter + inKey);
    long result = Long.parseLong(value.toString());
    return result;
  }

  /**
  * getFloat(String, String) - gets the value for the key
  */
  public float getFloat(String inNameSpace, String inKey) throws Exception {
    
    Object value = getData(inNameSpace + delimiter + inKey);
    float result = Float.parseFloat(value.toString());
    return result;
  }


  /**
  * getDouble(String, String) - gets the value for the key
  */
  public double getDouble(String inNameSpace, String inKey) throws Exception {
      
    Object value = getData(inNameSpace + delimiter + inKey);
    double result = Double.parseDouble(value.toString());
    return result;
  }


  /**
  * getBoolean(String, String) - gets the value for the key
  */
  public boolean getBoolean(String inNameSpace, String inKey) throws Exception {
    
    Object value = getData(inNameSpace + delimiter + inKey);
    // Only "true", in any case, reads as true; any other text reads as false.
    boolean result = Boolean.valueOf(value.toString()).booleanValue();
    return result;
  }


  /**
  * getByteArray(String, String) - gets the value for the key
  */
  public byte[] getByteArray(String inNameSpace, String inKey) throws Exception {
    
    Object value = getData(inNameSpace + delimiter + inKey);
    byte[] result = Base64.decode(value.toString());
    return result;
  }


  public DataStore() {
  }

  // abstracted methods for data handling
  protected abstract void putData(String inKey, Object inValue)
  ;

  /**
   * Getters call toString on the result, so implementations must not return null.
   */
  protected abstract Object getData(String inKey) throws Exception
  ;
}
