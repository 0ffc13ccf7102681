/*
 * Lists each wire protocol by name, format and version, together with the class that implements
 * it. getNewInstance builds a prototype of that class by reflection on first use, keeps it in the
 * constant, and on each call returns a fresh object from the prototype's createNewInstance.
 */
package com.id.idlogik.boundary.socket;

public enum IDLOGIKProtocolVersion
{
  XML_1_0("IDLOGIK","XML","1.0"
                        ,IDLOGIKXMLProtocol.class),
  TEXT_2_1("IDLOGIK","TXT","2.1"
                          ,IDLOGIKTextProtocol.class),
  TEXT_2_2("IDLOGIK","TXT","2.2"
                          ,IDLOGIKTextProtocol22.class),
  TEXT_2_3("IDLOGIK","TXT","2.3"
                          ,IDLOGIKTextProtocol23.class),
  TEXT_2_4("IDLOGIK","TXT","2.4"
                          ,IDLOGIKTextProtocolPriority.class),
  CRYPT_3_0("IDLOGIK","CRYPT","3.0"
                              ,IDLOGIKCryptProtocol.class);
  private String protocol = null;
  private String format = null;
  private String version = null;
  private Class<? extends IDLOGIKProtocol> clazz = null;
  private IDLOGIKProtocol protocolObj = null;
  
  private IDLOGIKProtocolVersion(String protocol, String format,
                          String version,
                          Class<? extends IDLOGIKProtocol> protocolClass)
  {
    this.protocol = protocol;
    this.format = format;
    this.version = version;
    this.clazz = protocolClass;
  }
  
  public String getProtocol()
  {
    return protocol;
  }
  
  public String getFormat()
  {
    return format;
  }
  
  public String getVersion()
  {
    return version;
  }
  
  public IDLOGIKProtocol getNewInstance()
  {
    IDLOGIKProtocol itp = null;
    if (protocolObj==null)
    {
      if (clazz != null)
      {
        try
        {
          protocolObj = (IDLOGIKProtocol) clazz.newInstance();
          itp = protocolObj.createNewInstance();
        }
        catch (Exception e)
        {
          System.out.println("can not instantiate IDLOGIKProtocol "+clazz);
          // If construction or the first createNewInstance fails, null is returned and clazz is
          // cleared; after a failed construction every later call also yields null, with no retry.
          clazz = null;
        }
      }
    }
    else
    {
      itp = protocolObj.createNewInstance();
    }
    return itp;
  }
}
