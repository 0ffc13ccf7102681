package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.Task;

import java.io.OutputStream;

/**
 * Implementations turn a Task into wire text and back. canRead decides whether a received header
 * belongs to this protocol.
 */
public interface IDLOGIKProtocol
{
  public String getProtocol();

  public String getVersion();

  public String getHeader();

  public boolean canRead(String header);

  public String compose(Task task);
  
  /**
   * The CRYPT implementation calls this flag isResultOnly.
   */
  public String compose(Task task, boolean full);

  public void write(Task task, OutputStream out, String encoding) throws Exception;
  /**
   * Writes the result data of the task.
   * 
   * @param task
   *            the task which holds the result data
   * @param out
   *            the outputstream where the result data should be written
   * @param encoding
   *            the character encoding of the data
   * @param full
   *            full result [true/false]
   * @throws Exception
   *             if any error occurs
   */
  public void write(Task task, OutputStream out, String encoding, boolean full) throws Exception;

  public Task decompose(String XML);

  /**
   * IDLOGIKProtocolVersion.getNewInstance calls this on a cached prototype.
   */
  public IDLOGIKProtocol createNewInstance();

}
