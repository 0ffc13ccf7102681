/*
 * Spreads IDLOGIK tasks over a set of servers, each wrapped in an IDLOGIKServer that owns its own
 * IDLOGIKClient. login and call ask getCurrentServer for a server: the first alive one, or a
 * random one when load balancing is on. On a not-connected or expired-session code they mark that
 * server dead and try another, at most once per known server. Dead servers leave aliveList, and
 * when none is left getCurrentServer revives them all. addServer and setLicence may be called in
 * either order before use.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.IDLOGIKClientInterface;
import com.id.idlogik.app.SessionStore;
import com.id.idlogik.app.Task;
import com.id.shared.app.util.IntSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDLOGIKFailSaveLoadBalancedClient implements IDLOGIKClientInterface
{
  private static final String PARAM_SESSION_ID = "SESSION_ID";

  private static final Logger logger = LoggerFactory.getLogger(IDLOGIKFailSaveLoadBalancedClient.class.getName());
  
  private boolean loadBalanced = false;
  
  /**
   * Every server added, alive or not; nothing here removes from it, and getIDLOGIKServers hands
   * out this same list object.
   */
  private List serverList = new ArrayList();
  
  /**
   * Subset of serverList kept by IDLOGIKServer.setDead, which removes a server on true and appends
   * it on false; the order here decides which server counts as first.
   */
  private List aliveList = new ArrayList();
  
  private String license;
  private Random random = new Random();

  public int login()
  {
    int errorCode = 0;
    boolean isUserDead = true;
    // each server is tried once at most; without a server getCurrentServer reports it once
    int tries = Math.max(serverList.size(), 1);

    // Retries only after a not-connected or expired-session code; any other code, including
    // success, ends the loop. With servers A, B, C where A and B are unreachable, A and B are
    // marked dead and the third pass logs in to C; if C fails too, its code is returned. With no
    // servers the single pass finds none and 0 is returned.
    while (isUserDead && tries-- > 0)
    {
      isUserDead = false;
    
      final IDLOGIKServer idLogikServer = getCurrentServer();
      
      if(idLogikServer != null)
      {
        final IDLOGIKClient idLogikClient = idLogikServer.getIdLogikClient();

        // Only the chosen server is logged in here; another server logs in through call when it
        // reports SESSION_ID_NOT_FOUND.
        errorCode = idLogikClient.login();

        if (errorCode == IDLOGIK_ERROR_NOT_CONNECTED || errorCode == IDLOGIK_ERROR_SESSION_ID_EXPIRED)
        {
          idLogikServer.setDead(true);
          isUserDead = true;
        }
      }
    }
    
    return errorCode;
  }

  public int logout()
  {
    int return_value = 0;
    int errorCode = 0;
    final int size = aliveList.size();    
    // Logs out only servers currently alive; a failure does not stop the loop, and the last
    // non-zero code is returned, or 0 if all succeed.
    for (int i = 0; i < size; i++)
    {
      final IDLOGIKServer idLogikServer = (IDLOGIKServer)aliveList.get(i);
      IDLOGIKClient idLogikClient = idLogikServer.getIdLogikClient(); 
      
      return_value = idLogikClient.logout();
      
      if (return_value != 0)
      {
        errorCode = return_value;
        logger.warn("Abmeldungsvorgang für Server " + idLogikServer + " war nicht erfolgreich. (Errorcode = " + return_value + ")");
      }
      else
      {
        logger.info("Abmeldung von " + idLogikServer + " war erfolgreich.");
      }
    }
    
    return errorCode;
  }

  public int call(final Task task)
  {
    boolean isServerDead = true;
    int errorCode = 0;
    // each server is tried once at most; without a server getCurrentServer reports it once
    int tries = Math.max(serverList.size(), 1);
    while (isServerDead && tries-- > 0)
    {
      isServerDead = false;
            
      final IDLOGIKServer idLogikServer = getCurrentServer();
      
      if(idLogikServer != null)
      {
        /* remove any SESSION_ID from the parameters */
        task.getParameter().remove(PARAM_SESSION_ID);
        
        IDLOGIKClient idLogikClient = idLogikServer.getIdLogikClient(); 
  
        errorCode = idLogikClient.call(task);
        
        // An unknown session triggers one login and one repeat of the call on the same server; if
        // that login returns not-connected or expired, the check below still marks the server dead
        // and moves on.
        if (errorCode == IDLOGIK_ERROR_SESSION_ID_NOT_FOUND)
        {
          errorCode = idLogikClient.login();
  
          if (errorCode == 0)
          {
            // retry with re-generated session id
            errorCode = idLogikClient.call(task);
          }
          else
          {
            logger.warn("Fehlgeschlagen. (Errorcode = " + errorCode + ")");
          }
        }
        
        if (errorCode == IDLOGIK_ERROR_NOT_CONNECTED || errorCode == IDLOGIK_ERROR_SESSION_ID_EXPIRED)
        {
          if (logger.isInfoEnabled())
          {
            logger.info("Server " + idLogikServer + " antwortet nicht und wird fortan nicht mehr verwendet.");
          }
  
          // Marking dead also drops the server from aliveList, so the next getCurrentServer skips
          // it.
          idLogikServer.setDead(true);
          
          /* send the call to another server */
          isServerDead = true;
        }
      }
    }

    return errorCode;
  }

  /**
   * The session id argument is ignored; this and the next four methods return fixed values
   * (nothing, empty string, null, null, 0).
   */
  public void setSessionID(String sessionID)
  {
        
  }

  public String getSessionID()
  {
   return "";
  }

  public SessionStore getUsers()
  {
    return null;
  }

  public Map<String, String> currentExecutingServices()
  {
    return null;
  }

  public long uptime()
  {
    return 0;
  }

  public void addServer(final String host, final int port)
  {
    // Host, port and licence are kept in the server's own IDLOGIKClient, and setDead(false) is
    // what puts the new server into aliveList. The licence stored so far is used, and a later
    // setLicence reaches this server too.
    IDLOGIKServer idLogikServer =  new IDLOGIKServer();
    idLogikServer.setLicense(license);
    idLogikServer.setHost(host);
    idLogikServer.setPort(port);
    idLogikServer.setDead(false);
    
    
    serverList.add(idLogikServer);
  }

  private IDLOGIKServer getCurrentServer()
  {
    if (serverList.size() == 0)
    {      
      logger.error("Kein ID-LOGIK-Server vorhanden.");
      return null;
    }
    
    int i = 0;
    // Once every server is dead, all are revived in serverList order, so with A, B and C all
    // failed, the next pick is A again when not load balanced.
    if (aliveList.size() == 0)
    {
      if (logger.isInfoEnabled())
      {
        logger.info("Der letzte ID-LOGIK-Server ist ausgeschieden. Setze alle bekannten Server auf aktiv.");
      }

      for (int j = 0; j < serverList.size(); j++)
      {
        ((IDLOGIKServer)serverList.get(j)).setDead(false);
      }
    }
    
    if (loadBalanced)
    {
      i = random.nextInt(aliveList.size());
    }

    // Revival refills aliveList whenever serverList is non-empty, so index 0 or nextInt(size)
    // stays in range.
    if (i < 0 || i >= aliveList.size())
    {      
      logger.error("Kein aktiver ID-LOGIK-Server vorhanden.");
      return null;
    }
    
    return (IDLOGIKServer)aliveList.get(i);
  }
  
  /**
   * Inner and non-static, so setDead can change the enclosing client's aliveList.
   */
  public class IDLOGIKServer
  {
    private IDLOGIKClient idLogikClient;
    private boolean dead;

    protected String getHost()
    {
      return getIdLogikClient().getHost();
    }

    protected void setHost(final String host)
    {
      getIdLogikClient().setHost(host);
    }

    protected int getPort()
    {
      return getIdLogikClient().getPort();
    }

    protected void setPort(final int port)
    {
      getIdLogikClient().setPort(port);
    }

    protected boolean isDead()
    {
      return dead;
    }

    /**
     * With List add and remove, false appends even if the server is already present and true
     * removes one occurrence; addServer and getCurrentServer pass false only for servers not in
     * aliveList.
     */
    protected void setDead(boolean b)
    {
      dead = b;
      
      if(b)
      {
        aliveList.remove(this);
      }
      else
      {
        aliveList.add(this);
      }
    }
    
    public IDLOGIKClient getIdLogikClient()
    {
      // Created on first use with setMaxReconnect(0); setHost, setPort and setLicense all go
      // through here, so any of them may create it.
      if (idLogikClient == null)
      {
        idLogikClient = new IDLOGIKClient();
        idLogikClient.setMaxReconnect(0);
      }
      
      return idLogikClient;
    }

    public String toString()
    {
      StringBuffer strbToString = new StringBuffer();
      strbToString.append(this.getHost()).append(":").append(this.getPort());
      return strbToString.toString();
    }

    public void setLicense(String license)
    {
      getIdLogikClient().setLicence(license);
    }
  }

  /**
   * <p>return true if the service calls should be load balanced between
   * all alive servers. Otherwise the first alive server is called.</p>
   * 
   * @return true if the service calls should be load balanced.
   */
  public boolean isLoadBalanced()
  {
    return loadBalanced;
  }

  /**
   * <p>Toggle the load balancing of this client.</p>
   * 
   * @param loadBalanced true, if the service calls should be load balanced between
   * all alive servers. Otherwise the first alive server is called.
   */
  public void setLoadBalanced(boolean loadBalanced)
  {
    this.loadBalanced = loadBalanced;
  }

  /**
   * @see com.id.idlogik.app.IDLOGIKClientInterface#getClientLicenceInfo()
   */
  public IDLOGIKClientInterface.IDLogikClientLicenceInfo getClientLicenceInfo()
  {
    // Asks alive servers in order and returns the first non-null answer, or null when none is
    // alive or all answer null; getModuleLicenceInfo and getAvailableModules follow the same rule.
    IDLOGIKClientInterface.IDLogikClientLicenceInfo result = null;

    for (int i = 0; i < aliveList.size(); i++)
    {
      final IDLOGIKServer idLogikServer = (IDLOGIKServer)aliveList.get(i);
      
      result = idLogikServer.getIdLogikClient().getClientLicenceInfo();
      
      if(result != null)
      {
        break;
      }
    }
    
    return result;
  }

  /**
   * @see com.id.idlogik.app.IDLOGIKClientInterface#getModuleLicenceInfo()
   */
  public IDLOGIKClientInterface.IDLicenceInfoModule[] getModuleLicenceInfo()
  {
    IDLOGIKClientInterface.IDLicenceInfoModule[] result = null;

    for (int i = 0; i < aliveList.size(); i++)
    {
      final IDLOGIKServer idLogikServer = (IDLOGIKServer)aliveList.get(i);
      
      result = idLogikServer.getIdLogikClient().getModuleLicenceInfo();
      
      if(result != null)
      {
        break;
      }
    }
    
    return result;
  }

  /**
   * @see com.id.idlogik.app.IDLOGIKClientInterface#getAvailableModules()
   */
  public IntSet getAvailableModules()
  {
    IntSet result = null;

    for (int i = 0; i < aliveList.size(); i++)
    {
      final IDLOGIKServer idLogikServer = (IDLOGIKServer)aliveList.get(i);
      
      result = idLogikServer.getIdLogikClient().getAvailableModules();
      
      if(result != null)
      {
        break;
      }
    }
    
    return result;
  }

  public void setLicence(String strLicence)
  {
    license = strLicence;    
    for (int i = 0; i < serverList.size(); i++)
    {
      final IDLOGIKServer idLogikServer = (IDLOGIKServer)serverList.get(i);
      
      idLogikServer.getIdLogikClient().setLicence(strLicence);
    }
  }

  /**
   * All known servers.
   * 
   * @return a list of all IDLOGIKServer, responding and not responding
   */
  public List getIDLOGIKServers()
  {
    return serverList;
  }

  /**
   * All servers which are responding.
   * 
   * @return a list of all responding IDLOGIKServer.
   */
  public List getAliveIDLOGIKServers()
  {
    return aliveList;
  }
}
